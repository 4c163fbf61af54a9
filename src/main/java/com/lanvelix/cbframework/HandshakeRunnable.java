/*
 * Runnable that performs the session handshake on whatever thread runs it.
 */
package com.lanvelix.cbframework;

import com.lanvelix.cbframework.security.CBSessionManager;

class HandshakeRunnable implements Runnable {
	@Override
	public void run() {
		CBSessionManager.handshake();
	}
}
