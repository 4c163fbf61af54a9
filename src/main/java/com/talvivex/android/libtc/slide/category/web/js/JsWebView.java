/*
 * Lets page script call open with a JSON string. The string is parsed into a WebModel, and the
 * delegate's entityOpenSinglePage is then posted to the main thread.
 */
package com.talvivex.android.libtc.slide.category.web.js;

import android.webkit.JavascriptInterface;

import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.slide.entity.WebEntity.WebDelegate;
import com.talvivex.android.libtc.slide.entity.WebEntity.WebModel;

import org.json.JSONException;
import org.json.JSONObject;

public class JsWebView extends JsInterface
{
    private WebDelegate delegate;

    public JsWebView(WebDelegate delegate)
    {
        this.delegate = delegate;
    }

    @JavascriptInterface
    public void open(String content)
    {
        // With a null delegate, open does nothing and does not even parse the content.
        if (delegate != null)
        {
            final WebModel model = parseWebModel(content);
            // Methods marked JavascriptInterface run on a background thread, so the delegate call
            // is posted to the main-looper handler.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    delegate.entityOpenSinglePage(model);
                }
            });
        }
    }

    @Override
    public String registerName()
    {
        return Name.WebView;
    }

    /**
     * Never throws on bad input: invalid JSON is only logged, and the caller gets a model with
     * null title and path and navBack 1. Keys missing from valid JSON give empty strings.
     */
    protected WebModel parseWebModel(String content)
    {
        WebModel model = new WebModel();

        try
        {
            JSONObject object = new JSONObject(content);

            model.title = object.optString("title");
            model.path = object.optString("path");
            // A missing key keeps the default 1. Values outside -128..127 wrap when narrowed,
            // e.g. 300 becomes 44.
            model.navBack = (byte) object.optInt("navBack", model.navBack);
        }
        catch (JSONException e)
        {
            ErLog.d("Cannot cover js text: " + content + "  to WebModel.");
        }

        return model;
    }
}
