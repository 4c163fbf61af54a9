/*
 * Screen with the back toolbar that reads two string extras from its launching intent. It sets its
 * title from one and loads the other as the URL in the layout's web view.
 */
package com.talvivex.android.tc.slide.web;

import android.os.Bundle;

import com.lanvelix.cbframework.CBWebViewExt;
import com.talvivex.android.libtc.slide.activity.BaseBackActivity;
import com.talvivex.android.libtc.slide.view.ViewFunc;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.constant.AppIntentKey;

/**
 * Shows an outside web page (extra ExtraWebUrl) under the title given in extra Title.
 */
public class ExtraWebActivity extends BaseBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass sets the content view from getContentRes and installs the toolbar, so the
        // web view lookup below must come after this call.
        super.onCreate(savedInstanceState);

        // Both extras must be present in the launching intent.
        Bundle extras = getIntent().getExtras();
        setTitle(extras.getString("Title"));

        CBWebViewExt webView = ViewFunc.findView(this, R.id.wv_extra);
        webView.loadUrl(extras.getString(AppIntentKey.ExtraWebUrl));
    }

    @Override
    protected int getContentRes() {
        return R.layout.activity_extra_web;
    }
}
