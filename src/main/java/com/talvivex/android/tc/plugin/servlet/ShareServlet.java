/*
 * Shares a local image file to WeChat through the WeChat SDK. initialize creates the IWXAPI with
 * the app id from resources and registers it, and clean unregisters it. The share action builds an
 * image message with a 150 by 150 thumbnail. It sends the message to the timeline when shareType
 * is "1" and to a chat session otherwise. mWeChatApi is set only in initialize, so sharing relies
 * on initialize having run first.
 */
package com.talvivex.android.tc.plugin.servlet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.common.BitmapFunc;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.plugin.JsBaseServlet;
import com.talvivex.android.tc.plugin.action.JsAction;
import com.talvivex.android.tc.plugin.action.Lifecycle;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Js分享请求, 通过微信分享图片.
 */
public class ShareServlet extends JsBaseServlet implements Lifecycle {
    @Override
    public int doRes() {
        return R.string.do_share;
    }

    @Override
    public Class[] doActs() {
        return new Class[] { WeChatShareAct.class };
    }

    @Override
    public void initialize(Context context) {
        String weChatAppId = WebApp.sharedInstance().resFunc().resString(R.string.wx_share_app_id);
        IWXAPI iwxapi =  WXAPIFactory.createWXAPI(context, weChatAppId, false);
        iwxapi.registerApp(weChatAppId);
        mWeChatApi = iwxapi;
    }

    @Override
    public void clean() {
        // Guards the case where clean runs without a prior initialize.
        if (mWeChatApi != null) {
            mWeChatApi.unregisterApp();
        }
    }

    private class WeChatShareAct implements JsAction {
        @Override
        public int keyRes() {
            return R.string.act_share_wx_image;
        }

        @Override
        public void act(CBServletRequest request, CBTask<JSONObject> task) {
            String type = request.getData().optString("shareType");
            String imageFile = request.getData().optString("filePath");
            // Only the exact string "1" picks the timeline; a missing shareType becomes "" and
            // goes to a chat session.
            if ("1".equals(type)) {
                // Neither branch reports a result through task.
                weChatTimelineImage(imageFile);
            } else {
                weChatSessionImage(imageFile);
            }
        }

        public void weChatSessionImage(String imageFile) {
            SendMessageToWX.Req req = weChatImageReq(imageFile);
            req.scene = SendMessageToWX.Req.WXSceneSession;
            mWeChatApi.sendReq(req);
        }

        public void weChatTimelineImage(String imageFile) {
            SendMessageToWX.Req req = weChatImageReq(imageFile);
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            mWeChatApi.sendReq(req);
        }

        private SendMessageToWX.Req weChatImageReq(String imageFile) {
            WXImageObject imageObject = new WXImageObject();
            // The full image is referenced by path for the SDK to read; only the thumbnail is
            // decoded here.
            imageObject.imagePath = imageFile;

            WXMediaMessage mediaMessage = new WXMediaMessage(imageObject);
            mediaMessage.title = "";
            mediaMessage.description = "";

            // A missing or unreadable file gives no bitmap, and the request goes without a thumbnail.
            Bitmap bmp = BitmapFactory.decodeFile(imageFile);
            if (bmp != null) {
                // Scaling to ThumbSize on both sides ignores the aspect ratio, and the true flag
                // turns on filtering for a smoother result.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, ThumbSize, ThumbSize, true);
                // An image already of thumbnail size comes back as the same bitmap.
                if (thumbBmp != bmp) {
                    // The full-size bitmap is recycled once a separate scaled copy exists, freeing
                    // its memory before encoding.
                    bmp.recycle();
                }
                // The thumbnail is encoded to a byte array through BitmapFunc.bmpToByteArray.
                mediaMessage.thumbData = BitmapFunc.bmpToByteArray(thumbBmp, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is "img" followed by the current time in milliseconds.
            req.transaction = "img" +  String.valueOf(System.currentTimeMillis());
            req.message = mediaMessage;
            return req;
        }
    }

    /**
     * Thumbnail width and height in pixels.
     */
    private static final int ThumbSize = 150;
    private IWXAPI mWeChatApi;
}
