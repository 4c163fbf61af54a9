package com.lanvelix.cbframework.securitykeyboard.impl;

import android.view.View;
import android.widget.Button;

import java.security.SecureRandom;
import java.util.Random;

/**
 * The character keys of a sub-keyboard, one Button per character of the given strings (in order,
 * across the strings). Each key carries its character as its tag; a click types the tag. The
 * order can be shuffled among the buttons already placed, and put back.
 */
public class KeyList {

	private final SubKeyboardViewBase owner;

	private final ViewDecorator decorator;

	/** The characters in their fixed order. */
	private final char[] keys;

	private final Button[] buttons;

	private final Random random = new SecureRandom();

	public KeyList(SubKeyboardViewBase owner, String[] keys, ViewDecorator decorator) {
		this.owner = owner;
		this.decorator = decorator;
		StringBuilder all = new StringBuilder();
		for (String row : keys) {
			all.append(row);
		}
		this.keys = all.toString().toCharArray();
		this.buttons = new Button[this.keys.length];
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyList.this.owner.keyboardListener.onInput(v.getTag().toString().charAt(0));
			}
		};
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = new Button(owner.panel.getContext());
			buttons[i].setOnClickListener(clickListener);
		}
		initOrder();
	}

	public Button getKey(int index) {
		return buttons[index];
	}

	/**
	 * Deals the characters to the buttons in a random order.
	 */
	public void confuseOrder() {
		char[] order = keys.clone();
		for (int i = order.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			char c = order[i];
			order[i] = order[j];
			order[j] = c;
		}
		apply(order);
	}

	public void initOrder() {
		apply(keys);
	}

	public void release() {
		decorator.release();
	}

	private void apply(char[] order) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setTag(String.valueOf(order[i]));
			decorator.decorate(buttons[i]);
		}
	}
}
