/*
 * Background task for updateTemplate. It starts downloading the template for its hashed local path
 * and gives the shared update-parameter array to TemplateUpdateDownloadListener, which sets the
 * final state. If the download cannot be started, the state becomes "f" and the listener gets
 * onFailed(0).
 */
package com.lanvelix.cbframework.templatemanager;

import com.lanvelix.cbframework.common.exception.CBException;
import com.lanvelix.cbframework.communication.CBCommunicationHelper;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.menu.CBBusinessManger;
import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.templatemanager.CBTemplateManager.TemplateUpdateListener;

// 模板更新任务: 下载模板, 并保存菜单的更新参数.
class TemplateUpdateTask extends CBTask {

	private final String localPath;
	private final String[] params;
	private final TemplateUpdateListener listener;
	private final String uniformUrl;
	private final String version;

	TemplateUpdateTask(String localPath, String[] params, TemplateUpdateListener listener, String uniformUrl, String version) {
		this.localPath = localPath;
		this.params = params;
		this.listener = listener;
		this.uniformUrl = uniformUrl;
		this.version = version;
	}

	public Void notifyStart() {
		try {

			CBCommunicationHelper.fileDownload(localPath, new TemplateUpdateDownloadListener(this, uniformUrl, listener, params, localPath, version));
		} catch (CBException e) {

			params[1] = "f";

			listener.onFailed(0);
			CBLogger.t(e);
		}
		// Saves the parameters after the start attempt in both cases, so a failed start is stored
		// as "f".
		CBBusinessManger.setUpdateParams(uniformUrl, params);

		return null;
	}

	@Override
	public Object doTask() {
		return notifyStart();
	}

}
