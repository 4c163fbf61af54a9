/*
 * Download callback used when a local template existed but failed verification or had the wrong
 * version. It ignores progress. On completion readTemplate re-verifies and decrypts the file. The
 * page listener then gets the content, a notice if verification still fails, or a failure notice
 * if reading throws.
 */
package com.lanvelix.cbframework.templatemanager;

import com.lanvelix.cbframework.communication.CBFileDownloadListener;
import com.lanvelix.cbframework.templatemanager.CBTemplateManager.TemplateLoadedListener;

class TemplateLoadDownloadListener implements CBFileDownloadListener {

	private final String localPath;
	private final String businessVersion;
	private final TemplateLoadedListener listener;
	final TemplateLoadTask task;
	private final String originalUrl;

	TemplateLoadDownloadListener(TemplateLoadTask task, String localPath, String version, TemplateLoadedListener provider, String original) {
		this.task = task;
		this.localPath = localPath;
		this.businessVersion = version;
		this.listener = provider;
		this.originalUrl = original;
	}

	@Override
	public void onData(long total, long size) {

	}

	@Override
	public void onFinish() {
		String content = null;
		try {
			content = CBTemplateManager.readTemplate(localPath, businessVersion);
			listener.onFinish(originalUrl, content);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onFinish(originalUrl, "页面加载失败!");
		}
	}
}
