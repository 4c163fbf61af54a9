package com.lanvelix.cbframework.securitykeyboard.impl;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 子键盘基类. A subclass builds its keys into contentView; the panel shows contentView when this
 * sub-keyboard is chosen. Character keys come from a KeyList; function keys from createKey, with
 * Android key codes (67 delete, 66 done).
 */
public abstract class SubKeyboardViewBase {

	final ViewGroup panel;

	protected ViewGroup contentView;

	protected SubKeyboardViewListener keyboardListener;

	public SubKeyboardViewBase(ViewGroup panel, SubKeyboardViewListener listener) {
		this.panel = panel;
		this.keyboardListener = listener;
	}

	/**
	 * A function key with an equal share of its row; a click goes to handleKey.
	 */
	protected Button createKey(final int primaryCode) {
		Button button = new Button(panel.getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		button.setLayoutParams(params);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleKey(v, primaryCode);
			}
		});
		return button;
	}

	protected ViewGroup.LayoutParams getKeyParams(Button button) {
		return button.getLayoutParams();
	}

	/**
	 * Handles delete (67) and done (66); returns false for any other code.
	 */
	protected boolean handleKey(View source, int primaryCode) {
		switch (primaryCode) {
		case KeyEvent.KEYCODE_DEL:
			keyboardListener.onDelete();
			return true;
		case KeyEvent.KEYCODE_ENTER:
			keyboardListener.onDone();
			return true;
		}
		return false;
	}

	public abstract void reinit();

	/**
	 * Shuffles the character keys when apply is true, otherwise puts them in their fixed order.
	 */
	public abstract void randomKey(boolean apply);

	/**
	 * Hides what the keys show beside them (e.g. key previews).
	 */
	public abstract void release();
}
