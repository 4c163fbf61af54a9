package com.lanvelix.cbframework.securitykeyboard.impl;

/**
 * Receives the keys of a sub-keyboard.
 */
public interface SubKeyboardViewListener {

	void onInput(char c);

	void onDelete();

	void onDone();

	void onSwitchKeyboardType(int type);
}
