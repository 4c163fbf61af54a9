/*
 * Hosts the main web screen. It loads the index page from resources into a CBWebViewExt, sets up
 * lifecycle JS servlets and three categories, and forwards hardware menu and back key presses to
 * the key servlet. The servlets and categories are cleaned up in onDestroy.
 */
package com.talvivex.android.tc.slide.web;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.lanvelix.cbframework.CBWebViewExt;
import com.lanvelix.cbframework.securitykeyboard.impl.CBDefaultSecurityKeyboard;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.slide.activity.BaseActivity;
import com.talvivex.android.libtc.slide.view.ViewFunc;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.plugin.JsServletFac;
import com.talvivex.android.tc.plugin.servlet.KeyServlet;
import com.talvivex.android.tc.slide.web.category.BackgroundCheckCategory;
import com.talvivex.android.tc.slide.web.category.Category;
import com.talvivex.android.tc.slide.web.category.ReHandshakeCategory;
import com.talvivex.android.tc.slide.web.category.WebNetCategory;

public class CBWebActivity extends BaseActivity {

    private Category[] mCategories;
    private CBWebViewExt mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The security keyboard feature is reset before the web view is found or loaded.
        CBWebViewExt.resetCBSecurityKeyboardFeature(this);

        // Android 小于 4.4 不处理
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and above, clears the translucent-navigation bit in the window attributes.
            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }

        // 初始化页面生命周期监听的插件
        JsServletFac.initLifecycleJsServlets(this);

        // Kept in a field only so onDestroy can call clean on each category.
        mCategories = new Category[] {
                new BackgroundCheckCategory(),
                new ReHandshakeCategory(),
                new WebNetCategory(),
        };

        // The view comes from the layout returned by getContentRes, and the page address is read
        // from a string resource.
        mWebView = ViewFunc.findView(this, R.id.wv_cb);
        mWebView.loadUrl(WebApp.sharedInstance().resFunc().resString(R.string.file_index));
    }

    /**
     * Does not call super, so back does not finish the activity from here; it only hides the
     * security keyboard when the keyboard is visible.
     */
    @Override
    public void onBackPressed() {
        if (CBDefaultSecurityKeyboard.INSTANCE.isShowing()) {
            CBDefaultSecurityKeyboard.INSTANCE.hide();
        }
    }

    /**
     * Only key-down events are reported. Menu and back reach the key servlet as the strings menu
     * and back, and every event then continues to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        KeyServlet keyServlet = JsServletFac.Key.serve();
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: {
                keyServlet.handleNativeResult("menu");
                break;
            }
            case KeyEvent.KEYCODE_BACK: {
                keyServlet.handleNativeResult("back");
                break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only logs the new orientation; nothing is rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            ErLog.d("切到横屏");
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
            ErLog.d("切到竖屏");
        }
    }

    /**
     * The lifecycle servlets and each category are cleaned before super.onDestroy runs.
     */
    @Override
    protected void onDestroy() {
        //退出页面监听插件
        JsServletFac.cleanLifecycleJsServlets();

        if (mCategories != null) {
            for (Category category : mCategories) {
                category.clean();
            }
        }

        super.onDestroy();
    }

    @Override
    protected int getContentRes() {
        return R.layout.activity_cb_web;
    }
}
