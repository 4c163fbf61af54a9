/*
 * Called when a page closes, with the JSON it returns, which may be null.
 */
package com.lanvelix.cbframework.webview;

import org.json.JSONObject;

/**
 * 页面关闭监听, retVal为关闭时带回给打开者的数据
 */
public interface CBWebViewOnCloseListener {
	void onClose(JSONObject retVal);
}
