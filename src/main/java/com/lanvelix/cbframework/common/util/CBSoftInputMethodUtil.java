/*
 * Hides the soft keyboard attached to the window of the given view; it does nothing for a null
 * view or when the input method service is missing.
 */
package com.lanvelix.cbframework.common.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CBSoftInputMethodUtil {

	/**
	 * 隐藏系统软键盘
	 */
	public static void hideSoftInputMethod(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
