/*
 * Completes an explicit template update. During the download, progress is written into index 3 of
 * the menu's update parameters and passed to the listener. On completion the downloaded file is
 * checked and the outcome recorded. The shared params array ends in state "d" on success or "f" on
 * any failure, and it is saved before the listener is called.
 */
package com.lanvelix.cbframework.templatemanager;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.common.util.CBVersionCodeUtil;
import com.lanvelix.cbframework.common.util.CBXMLUtil;
import com.lanvelix.cbframework.communication.CBFileDownloadListener;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.menu.CBBusinessManger;
import com.lanvelix.cbframework.menu.CBMenuManager;
import com.lanvelix.cbframework.templatemanager.CBTemplateManager.TemplateUpdateListener;

import java.io.File;

class TemplateUpdateDownloadListener implements CBFileDownloadListener {

	private final String url;
	private final String[] params;
	private final String localPath;
	private final TemplateUpdateListener listener;
	private final String clientVersion;
	final TemplateUpdateTask task;

	TemplateUpdateDownloadListener(TemplateUpdateTask task, String url, TemplateUpdateListener listener, String[] params, String path, String clientVersion) {
		this.task = task;
		this.url = url;
		this.listener = listener;
		this.params = params;
		this.localPath = path;
		this.clientVersion = clientVersion;
	}

	@Override
	public void onData(long total, long size) {
		// Uses long arithmetic so that 100 times a large byte count cannot overflow. For example,
		// 500,000 of 2,000,000 bytes gives 25.
		int percent = (int) (100L * size / total);
		CBBusinessManger.setUpdateParams(url, 3, percent + "");

		listener.onProgress(percent);
	}

	@Override
	public void onFinish() {
		params[3] = "100";

		// Stays Integer.MAX_VALUE if an exception is thrown, and onFailed then receives that
		// value.
		int errorCode = Integer.MAX_VALUE;
		String businessVersion;
		try {
			// 校验
			businessVersion = CBBusinessManger.getBusinessVersion(url);

			File file = new File(CBConstant.PATH_RELEASE + localPath);
			// The checks run in order: the file is present (3001), it is at most 2 MiB, that is
			// 2,097,152 bytes (3002), its signature is valid (3004), and then its version is
			// checked.
			if (!file.exists() || !file.isFile()) {
				// 说明读取出现问题
				errorCode = 3001;
			} else if (file.length() > 1024 * 1024 * 2) {
				// 文件大于2M
				errorCode = 3002;
			} else {
				// 检测本地文件
				CBResourceFile rf = new CBResourceFile(CBConstant.PATH_RELEASE + localPath);
				if (rf == null || !rf.isPass()) {
					errorCode = 3004;
				} else {
					CBLogger.d("client request version is " + clientVersion + " server version is " + rf.getVersion());
					// 判断是新模板的更新，还是旧模板的更新
					if ("".equals(businessVersion)) {
						// 如果本地版本号为空，则为新模板的更新
						CBBusinessManger.setBusinessVersion(url, rf.getVersion());
						errorCode = 0;
					} else {
						// 再判断文件版本号与请求的版本号是否一致
						int cmp = CBVersionCodeUtil.compareVersionCode(rf.getVersionCode(), clientVersion);
						// With an empty stored business version, the file's own version is
						// accepted and stored. Otherwise it must equal the version the client
						// asked for, or the result is 3005.
						if (cmp == 0) {
							errorCode = 0;
							CBBusinessManger.setBusinessVersion(url, rf.getVersion());
						} else {
							errorCode = 3005;
						}
					}
				}
			}

			if (errorCode == 0) {
				params[1] = "d";
			} else {
				params[1] = "f";
			}
		} catch (Exception e) {
			params[1] = "f";
			CBLogger.t(e);
		}

		CBBusinessManger.setUpdateParams(url, params);

		if (errorCode == 0) {
			listener.onSuccess();
		} else {
			listener.onFailed(errorCode);
		}

		CBLogger.d(CBXMLUtil.formatXML(CBMenuManager.getRootMenu()));
	}

}
