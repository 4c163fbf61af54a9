/*
 * Blocks PNG loads in a web view by answering matching requests with an image/png response that
 * has no data stream. Every other request goes on to WebViewClientImpl, and both intercept
 * overloads share one suffix test and one response builder.
 */
package com.lanvelix.cbframework.webview;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * 拦截加载的png图片,返回无数据的图片响应
 */
public class CBWebViewClientExt extends WebViewClientImpl {
    public CBWebViewClientExt(CBJSWebView webViewExt) {
        super(webViewExt);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (needCachedImageUrl(url)){
            return cacheImageRequest(view, url);
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Below API 21 this overload does no matching and leaves it to the String overload.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            return super.shouldInterceptRequest(view, request);
        }
        if (request.getUrl() != null) {
            String url = request.getUrl().toString();
            if (needCachedImageUrl(url)){
                return cacheImageRequest(view, url);
            } else {
                return super.shouldInterceptRequest(view, request);
            }
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    private boolean needCachedImageUrl(String url){
        // The suffix test is exact and case-sensitive: "a.png" is caught, while "a.PNG" and
        // "a.png?v=1" load normally.
        return !TextUtils.isEmpty(url) && url.endsWith(".png");
    }

    private WebResourceResponse cacheImageRequest(WebView view, String url){
        // Returning a response with a null stream gives the page an empty image body instead of
        // the network result.
        return new WebResourceResponse("image/png", "UTF-8", null);
    }
}
