/*
 * Receives the keyboard's events: popup, each character, delete, done and cancel.
 */
package com.lanvelix.cbframework.securitykeyboard;

/**
 * 安全键盘事件监听器
 */
public interface CBSecurityKeyboardListener {

	void onKeyboardPopup();

	void onInput(char c);

	void onDelete();

	void onDone();

	void onCancel();
}
