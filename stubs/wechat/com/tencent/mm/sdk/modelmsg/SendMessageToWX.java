/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not to be had here: only the
 * members the app calls. No WeChat app is reachable: requests are recorded and reported as not sent.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
