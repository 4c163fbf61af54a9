/*
 * Adds a completion callback to stream progress; fileDownload calls it after the file has been
 * written.
 */
package com.lanvelix.cbframework.communication;

/**
 * 文件下载监听：下载中回调onData，文件保存完成后回调onFinish
 */
public interface CBFileDownloadListener extends CBStreamRequestListener {

	void onFinish();
}
