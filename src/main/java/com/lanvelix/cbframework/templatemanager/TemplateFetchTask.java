/*
 * Background task, queued when no local template file exists, that starts downloading the template
 * for its hashed local path. TemplateFetchDownloadListener handles completion. If the download
 * cannot be started, the page listener is told at once with a failure notice. doTask just
 * delegates to notifyStart and yields null.
 */
package com.lanvelix.cbframework.templatemanager;

import com.lanvelix.cbframework.common.exception.CBException;
import com.lanvelix.cbframework.communication.CBCommunicationHelper;
import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.templatemanager.CBTemplateManager.TemplateLoadedListener;

// 此实现类表示, 本地无该文件, 需下载后处理.
class TemplateFetchTask extends CBTask {

	private final String localPath;
	private final String businessVersion;
	private final TemplateLoadedListener listener;
	private final String originalUrl;

	TemplateFetchTask(String path, String businessVersion, TemplateLoadedListener provider, String url) {
		this.localPath = path;
		this.businessVersion = businessVersion;
		this.listener = provider;
		this.originalUrl = url;
	}

	public Void notifyStart() {
		try {
			CBCommunicationHelper.fileDownload(localPath, new TemplateFetchDownloadListener(this, localPath, businessVersion, listener, originalUrl));
		} catch (CBException e) {
			e.printStackTrace();
			listener.onFinish(originalUrl, "页面加载失败!");
		}
		return null;
	}

	@Override
	public Object doTask() {
		return notifyStart();
	}

}
