/*
 * Application subclass that, in onCreate, stores itself in a static field and builds the shared
 * runtime, resource, network and storage objects that other code reaches through sharedInstance()
 * and the getters. sharedInstance() and each getter return null until onCreate has run.
 */
package com.talvivex.android.libtc;

import android.app.Application;
import android.widget.Toast;

import com.talvivex.android.libtc.common.LocalStore;
import com.talvivex.android.libtc.common.ResFunc;
import com.talvivex.android.libtc.common.RuntimeManager;
import com.talvivex.android.libtc.network.NetworkClient;

import libs.com.e.b.d.u.Utils;

public class WebApp extends Application {

    private static WebApp sharedApp;

    private RuntimeManager runtime;
    private ResFunc resources;
    private LocalStore storage;
    private NetworkClient network;

    private Object nullObj = null;

    private void initServices() {
        Utils.init(this);
        runtime = new RuntimeManager();
        resources = new ResFunc(this);
        network = new NetworkClient(this);
        storage = new LocalStore(this);

        // RuntimeManager is registered for activity lifecycle callbacks, so it receives every
        // activity's lifecycle events from this point on.
        registerActivityLifecycleCallbacks(runtime);
    }

    public static WebApp sharedInstance() {
        return sharedApp;
    }

    public Object getNullObj() {
        return nullObj;
    }

    public LocalStore localStore() {
        return storage;
    }

    public NetworkClient networkClient() {
        return network;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sharedApp = this;
        initServices();
    }

    public ResFunc resFunc() {
        return resources;
    }

    public RuntimeManager runtimeManager() {
        return runtime;
    }

    /**
     * Shows a short-duration toast using the application context.
     */
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
