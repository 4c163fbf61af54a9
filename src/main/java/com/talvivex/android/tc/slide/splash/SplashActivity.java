/*
 * Shows the splash screen, starts the framework handshake and offers a skip button. Skipping and
 * the later update check both end in afterInitialize, which moves to the web screen on the main
 * thread. The helper classes keep this activity and use its package-private fields and methods.
 */
package com.talvivex.android.tc.slide.splash;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.common.Navigator;
import com.talvivex.android.libtc.common.ThreadFunc;
import com.talvivex.android.libtc.slide.activity.BaseActivity;
import com.talvivex.android.libtc.slide.view.ViewFunc;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.slide.web.CBWebActivity;

public class SplashActivity extends BaseActivity {
    UpdateHtmlCategory updateHtmlCategory;
    HandShakeCategory handShakeCategory;

    @Override
    protected int getContentRes() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewFunc.translucentStatusBar(this);

        findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afterInitialize();
            }
        });

        // Created before handShakeCategory.start(), because the handshake's manifest listener
        // calls updateHtmlCategory.check().
        updateHtmlCategory = new UpdateHtmlCategory(this);
        handShakeCategory = new HandShakeCategory(this);

        handShakeCategory.start();
    }

    void afterInitialize() {
        // Posted to the main thread, so framework callbacks on any thread still navigate on the UI
        // thread.
        ThreadFunc.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Skip and the update check both end here: only the first opens the web screen.
                if (isFinishing()) {
                    return;
                }
                Navigator.from(SplashActivity.this).to(CBWebActivity.class).finish();
            }
        });
    }

    /**
     * A null or empty message shows nothing; the toast is posted to the main thread.
     */
    void showErrorMsg(final String errMsg) {
        ThreadFunc.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(errMsg)) {
                    WebApp.sharedInstance().showToast(errMsg);
                }
            }
        });
    }
}
