/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not to be had here: only the
 * members the app calls. No WeChat app is reachable: requests are recorded and reported as not sent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    void unregisterApp();

    boolean sendReq(BaseReq req);
}
