/*
 * WebView that loads or opens pages with a JSON parameter holding the current user's customer
 * number, and logs console output. Whenever a CBJSWebView child is added, it turns off that
 * child's DOM storage and swaps its JS bridge for a CBJSBridgeJavaInterfaceImpExt through
 * reflection. Two static helpers act on the shared CBDefaultSecurityKeyboard singleton. One sets
 * the hidden mLayoutInsetDecor flag on its popup. The other replaces that popup with a
 * CBKeyboardPopupWindowExt and records the activity heights that the replacement keeps in static
 * fields.
 */
package com.lanvelix.cbframework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tallara.common.Parameters;
import com.lanvelix.cbframework.common.exception.CBException;
import com.lanvelix.cbframework.securitykeyboard.impl.CBDefaultSecurityKeyboard;
import com.lanvelix.cbframework.webview.CBBaseWebView;
import com.lanvelix.cbframework.webview.CBJSWebView;
import com.lanvelix.cbframework.webview.CBWebView;
import com.lanvelix.cbframework.webview.CBWebViewListener;
import com.lanvelix.cbframework.webview.bridge.CBJSBridge;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CBWebViewExt extends CBWebView {

    public CBWebViewExt(Context context) {
        super(context);
        // Every constructor ends here, so each instance gets the logging listener.
        init();
    }

    public CBWebViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CBWebViewExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 加载h5页面
     * 拼接参数
     */
    public void loadUrl(String htmlFileName) {
        try {
            // Example: user id U1 gives {"data":{"CSTNO":"U1"}}, which goes to the inherited
            // two-argument loadUrl.
            JSONObject urlParamJsonObj = urlParam(htmlFileName);
            loadUrl(htmlFileName, urlParamJsonObj);
        } catch (CBException | JSONException e) {
            e.printStackTrace();
            // A failure shows only a short toast and a stack trace, and the call returns normally.
            Toast.makeText(getContext(), "加载失败.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开页面
     * 拼接参数
     */
    public CBBaseWebView openUrl(String htmlFileName) {
        CBBaseWebView cbWebView = null;
        try {
            JSONObject urlParamJsonObj = urlParam(htmlFileName);
            cbWebView = openUrl(htmlFileName, urlParamJsonObj);
        } catch (CBException | JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "打开失败.", Toast.LENGTH_SHORT).show();
        }
        // Null when building the parameters or opening the page threw.
        return cbWebView;
    }

    private JSONObject urlParam(String htmlFileName) throws JSONException {
        JSONObject data = new JSONObject();
        // Parameters.userInfo must be set before any page is loaded or opened. This dereference is
        // not covered by the callers' catch.
        data.put("CSTNO", Parameters.userInfo.getUserId());

        JSONObject param = new JSONObject();
        param.put("data", data);
        return param;
    }

    @Override
    public void addView(View child) {
        // The bridge is swapped before super.addView, so the child already has the replacement
        // when it joins the hierarchy.
        if (child instanceof CBJSWebView) {
            CBJSWebView cbjsWebView = (CBJSWebView) child;
            cbjsWebView.getSettings().setDomStorageEnabled(false);
            resetWebViewJsBridge(cbjsWebView);
        }
        super.addView(child);
    }

    /**
     * 通过反射把安全键盘PopupWindow的mLayoutInsetDecor置为true
     */
    public static void resetCBSecurityKeyboardFeature() {
        CBDefaultSecurityKeyboard cbDefaultSecurityKeyboard = CBDefaultSecurityKeyboard.INSTANCE;
        // getDeclaredFields covers only the singleton's own runtime class, not inherited fields.
        final Field[] declaredFields = cbDefaultSecurityKeyboard.getClass().getDeclaredFields();
        for (Field popupWindowField : declaredFields) {
            Class popupWindowfieldType = popupWindowField.getType();
            // Matches PopupWindow or any subclass. The loop stops at the first match whether or
            // not the update succeeded.
            if (PopupWindow.class.isAssignableFrom(popupWindowfieldType)) {
                popupWindowField.setAccessible(true);
                try {
                    Object popupWindow = popupWindowField.get(cbDefaultSecurityKeyboard);
                    // getDeclaredField searches only the field's declared type. If that type is a
                    // PopupWindow subclass, the lookup throws and the flag stays unchanged.
                    Field mLayoutInsetDecor = popupWindowfieldType.getDeclaredField("mLayoutInsetDecor");
                    mLayoutInsetDecor.setAccessible(true);
                    mLayoutInsetDecor.setBoolean(popupWindow, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * 用CBKeyboardPopupWindowExt替换安全键盘的PopupWindow，并记录界面的内容高度和屏幕真实高度
     */
    public static void resetCBSecurityKeyboardFeature(final Activity anActivity) {
        CBDefaultSecurityKeyboard cbDefaultSecurityKeyboard = CBDefaultSecurityKeyboard.INSTANCE;
        final Field[] declaredFields = cbDefaultSecurityKeyboard.getClass().getDeclaredFields();
        for (Field popupWindowField : declaredFields) {
            Class popupWindowfieldType = popupWindowField.getType();
            if (PopupWindow.class.isAssignableFrom(popupWindowfieldType)) {
                popupWindowField.setAccessible(true);
                try {
                    // Uses whatever popup the field holds at the time of the call.
                    PopupWindow mKeyboardWindow = (PopupWindow) popupWindowField.get(cbDefaultSecurityKeyboard);
                    View contentView = mKeyboardWindow.getContentView();
                    // A view can have only one parent, so the content view is detached here before
                    // the new popup attaches it.
                    ViewGroup parent = (ViewGroup) contentView.getParent();
                    if (parent != null) {
                        parent.removeView(contentView);
                    }

                    Application application = CBFramework.getApplication();
                    CBKeyboardPopupWindowExt cbKeyboardPopupWindowExt = new CBKeyboardPopupWindowExt(application);
                    cbKeyboardPopupWindowExt.setContentView(contentView);
                    // Written back into the singleton, so code reading this field afterwards gets
                    // the new popup.
                    popupWindowField.set(cbDefaultSecurityKeyboard, cbKeyboardPopupWindowExt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        final View decorView = anActivity.getWindow().getDecorView();
        // Heights are recorded at the decor view's next global layout, once its size is known, not
        // during this call.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Unregisters first so it runs only once. removeOnGlobalLayoutListener exists only
                // from API 16, hence the older call.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    decorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                CBKeyboardPopupWindowExt.ContentHeight = decorView.getHeight();

                int mRealSizeY;//中间内容高度＋底部虚拟按健的高度

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Point realSize = new Point();
                    anActivity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
                    mRealSizeY = realSize.y;
                } else {
                    // getRealSize exists only from API 17. The heightPixels fallback may leave out
                    // system decoration such as the navigation bar.
                    mRealSizeY = anActivity.getResources().getDisplayMetrics().heightPixels;
                }

                CBKeyboardPopupWindowExt.RealHeight = mRealSizeY;

            }
        });
    }

    private void init() {

        setWebViewListener(new CBWebViewListener() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // Writes only the line number and source id, not the message text.
                Log.d("CBWebViewE", String.format(Locale.CHINA, "%d %s", lineNumber, sourceID));
            }

            // Title changes and back navigation are ignored.
            @Override
            public void onSetTitle(String pageTitle) {

            }

            @Override
            public void onGoBack() {

            }
        });
    }

    private void resetWebViewJsBridge(CBJSWebView cbjsWebView) {
        CBJSBridge.JSBridgeListener needDeleteJSBridgeListener = null;
        Field needReplaceJSBridgeField = null;
        // Scans only fields declared by the view's runtime class. Null values fail both instanceof
        // checks and are skipped.
        Field[] declaredFields = cbjsWebView.getClass().getDeclaredFields();
        for (Field field : declaredFields) {
            field.setAccessible(true);
            try {
                Object item = field.get(cbjsWebView);
                // A value that is a CBJSBridge counts as the bridge even if it is also a listener.
                // When several fields match, the last one scanned wins.
                if (item instanceof CBJSBridge) {
                    needReplaceJSBridgeField = field;
                } else if (item instanceof CBJSBridge.JSBridgeListener) {
                    needDeleteJSBridgeListener = (CBJSBridge.JSBridgeListener) item;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Nothing is replaced unless both a bridge field and a listener were found. The new bridge
        // receives the view and that listener.
        if (needReplaceJSBridgeField != null && needDeleteJSBridgeListener != null) {
            CBJSBridge cbjsBridge = new CBJSBridgeJavaInterfaceImpExt(cbjsWebView, needDeleteJSBridgeListener);
            try {
                needReplaceJSBridgeField.set(cbjsWebView, cbjsBridge);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
