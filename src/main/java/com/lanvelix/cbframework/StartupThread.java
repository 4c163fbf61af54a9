/*
 * Thread that runs the handshake and then the manifest update, in that order, on itself. It then
 * starts a separate ResourceCheckThread and ends without waiting for it.
 */
package com.lanvelix.cbframework;

import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.security.CBSessionManager;
import com.lanvelix.cbframework.templatemanager.CBResourceManager;

class StartupThread extends Thread {
	@Override
	public void run() {
		// 通信握手
		CBLogger.d("通信握手|开始");
		CBSessionManager.handshake();
		CBLogger.d("通信握手|结束");

		// 更新清单
		CBLogger.d("更新清单|开始");
		CBResourceManager.updateResourceManifest();
		CBLogger.d("更新清单|结束");

		// 检测资源
		ResourceCheckThread resourceCheckThread = new ResourceCheckThread(this);
		resourceCheckThread.start();
	}
}
