/*
 * Callbacks a web view sends to its host for console output, title changes and back presses.
 */
package com.lanvelix.cbframework.webview;

/**
 * 页面事件监听: 控制台输出、标题变化和返回
 */
public interface CBWebViewListener {
	void onConsoleMessage(String message, int lineNumber, String sourceID);

	void onSetTitle(String title);

	void onGoBack();
}
