/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not to be had here: only the
 * members the app calls. No WeChat app is reachable: requests are recorded and reported as not sent.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
