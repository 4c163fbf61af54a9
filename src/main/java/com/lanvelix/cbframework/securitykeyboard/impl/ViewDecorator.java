package com.lanvelix.cbframework.securitykeyboard.impl;

import android.view.View;

/**
 * 按键修饰: gives a key its layout, look and label (from the key's tag).
 */
public interface ViewDecorator {

	void decorate(View view);

	/**
	 * Hides whatever the decorator shows beside the keys.
	 */
	void release();
}
