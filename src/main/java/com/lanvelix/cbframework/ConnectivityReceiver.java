package com.lanvelix.cbframework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvelix.cbframework.messagecenter.CBMessageCenter;

/**
 * Keeps CBFramework's network state current and raises the net-state event when it changes.
 */
class ConnectivityReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int state = CBFramework.INSTANCE.queryNetworkState(false);
		if (state != CBFramework.INSTANCE.networkState) {
			CBFramework.INSTANCE.networkState = state;
			CBMessageCenter.riseFrameworkEvent(CBMessageCenter.EVENT_NET_STATE_CHANGE, state);
		}
	}
}
