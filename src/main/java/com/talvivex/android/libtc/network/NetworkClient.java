package com.talvivex.android.libtc.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvivex.android.libtc.network.security.NetworkSecurity;
import com.talvivex.android.libtc.network.task.NetworkTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs NetworkTasks on its own thread pool, and gives the connection state and TLS settings
 * they use.
 */
public class NetworkClient {

    /**
     * Whether the device has a connected network.
     */
    public class NetworkState {
        public boolean isNetworkActive() {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }

    private final Context context;
    private final NetworkState networkState = new NetworkState();
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private NetworkSecurity networkSecurity;

    public NetworkClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void execute(NetworkTask<?> task) {
        executor.execute(task);
    }

    public NetworkState networkState() {
        return networkState;
    }

    /**
     * Created at first use, since building the trust managers takes a while.
     */
    public synchronized NetworkSecurity networkSecurity() {
        if (networkSecurity == null) {
            networkSecurity = new NetworkSecurity();
        }
        return networkSecurity;
    }
}
