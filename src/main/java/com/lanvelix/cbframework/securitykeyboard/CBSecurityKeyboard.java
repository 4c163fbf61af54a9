package com.lanvelix.cbframework.securitykeyboard;

import android.webkit.WebView;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * 安全键盘
 */
public interface CBSecurityKeyboard {

	/**
	 * Clears the typed input (text, value, encryptor and statistician).
	 */
	void clear();

	CBInputStatistician getInputStatistician();

	void setInputStatistician(CBInputStatistician inputStatistician);

	/**
	 * The text shown for the input: one '*' per key when masking is on.
	 */
	String getText();

	/**
	 * The input value: the encryptor's output when one is set, otherwise the plain input.
	 */
	String getValue();

	boolean isEncrypt();

	/**
	 * Shows the keyboard for a native field: the text goes into the field and the value into its tag.
	 */
	void show(EditText editText, JSONObject options);

	/**
	 * Shows the keyboard for a page: every key is reported to the listener.
	 */
	void show(WebView webView, CBSecurityKeyboardListener listener, JSONObject options);

	void hide();
}
