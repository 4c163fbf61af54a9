/*
 * Receives WeChat SDK request and response callbacks and only writes a debug log line for each,
 * without reading the payload.
 */
package com.talvivex.android.tc.wxapi;

import android.app.Activity;

import com.talvivex.android.libtc.common.ErLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onReq(BaseReq baseReq) {
        ErLog.d("WeChat, onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        ErLog.d("WeChat, onResp");
    }

}
