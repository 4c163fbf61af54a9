/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not to be had here: only the
 * members the app calls. No WeChat app is reachable: requests are recorded and reported as not sent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The API object the factory hands out: keeps every request it was given. */
public class WXAPIStandIn implements IWXAPI {
    /** Requests passed to sendReq, oldest first (what a test can check). */
    public static final List<BaseReq> SENT = new CopyOnWriteArrayList<BaseReq>();

    /** No WeChat app is installed: registration does not take. */
    @Override
    public boolean registerApp(String appId) {
        return false;
    }

    @Override
    public void unregisterApp() {
    }

    /** Records the request; it never reaches WeChat. */
    @Override
    public boolean sendReq(BaseReq req) {
        SENT.add(req);
        return false;
    }
}
