/*
 * Supplies the security keyboard's settings as a JSON object.
 */
package com.lanvelix.cbframework.webview;

import org.json.JSONObject;

/**
 * 安全键盘配置, 覆盖页面请求中的同名配置项
 */
public interface CBWebviewKeyboardListener {
	JSONObject getConfig();
}
