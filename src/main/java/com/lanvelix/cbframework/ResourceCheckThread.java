/*
 * Thread that runs the resource check and logs its start and end. StartupThread starts it after
 * the manifest update finishes.
 */
package com.lanvelix.cbframework;

import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.templatemanager.CBResourceManager;

class ResourceCheckThread extends Thread {
	final StartupThread startupThread;

	ResourceCheckThread(StartupThread startupThread) {
		super();
		this.startupThread = startupThread;
	}

	@Override
	public void run() {
		// 检测资源
		CBLogger.d("检测文件|开始");
		CBResourceManager.checkResource();
		CBLogger.d("检测文件|结束");
	}
}
