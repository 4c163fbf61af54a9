/*
 * Keeps the bridge's pending map from growing: once a SendCommandTask completes, whatever its
 * status, its requestId entry is removed, so a later reply from the page finds nothing and is
 * ignored.
 */
package com.lanvelix.cbframework.webview.bridge.impl;

import com.lanvelix.cbframework.taskexecutor.CBTaskListenerAdapter;

class PendingRemoveListener extends CBTaskListenerAdapter {
	final CBJSBridgeBaseImp.SendCommandTask sendTask;
	PendingRemoveListener(CBJSBridgeBaseImp.SendCommandTask sendTask){
		this.sendTask = sendTask;
	}

	@Override
	public void onComplete(int status,Object data) {
		sendTask.bridge.pendingTasks.remove(sendTask.requestId);
	}
}
