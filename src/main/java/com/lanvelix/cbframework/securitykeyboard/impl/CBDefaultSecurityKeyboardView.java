package com.lanvelix.cbframework.securitykeyboard.impl;

import android.view.View;
import android.widget.LinearLayout;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.securitykeyboard.CBSecurityKeyboardListener;

/**
 * 安全键盘视图: the panel the keyboard popup shows. It holds the sub-keyboards and passes their
 * keys to the keyboard's listener.
 */
public class CBDefaultSecurityKeyboardView extends LinearLayout implements SubKeyboardViewListener {

	private final CBSecurityKeyboardListener listener;

	private final SubKeyboardViewBase numberKeyboard;

	/** The root view of the window the keyboard is shown over (kept for key-preview popups). */
	private View rootView;

	public CBDefaultSecurityKeyboardView(CBSecurityKeyboardListener listener) {
		super(CBFramework.getApplication());
		this.listener = listener;
		setOrientation(VERTICAL);
		numberKeyboard = new SmallNumberSubKeyboardView(this, this);
		addView(numberKeyboard.contentView);
	}

	public void doRandom(boolean random) {
		numberKeyboard.randomKey(random);
	}

	/**
	 * The number pad is the only sub-keyboard, so it stays shown whatever the type.
	 */
	public void setKeyboardType(int type) {
	}

	public void setRootView(View rootView) {
		this.rootView = rootView;
	}

	public void onCancel() {
		listener.onCancel();
	}

	/**
	 * Hides what the sub-keyboards show beside their keys.
	 */
	public void release() {
		numberKeyboard.release();
	}

	@Override
	public void onInput(char c) {
		listener.onInput(c);
	}

	@Override
	public void onDelete() {
		listener.onDelete();
	}

	@Override
	public void onDone() {
		listener.onDone();
	}

	@Override
	public void onSwitchKeyboardType(int type) {
		setKeyboardType(type);
	}
}
