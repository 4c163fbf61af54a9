/*
 * Popup window for the security keyboard. It spans the full screen width and 40% of the screen
 * height. When shown, it adds the navigation bar height to the y offset. To decide whether a bar
 * exists, it checks the platform config flag, the qemu.hw.mainkeys system property, or the
 * permanent menu key, and then reads the bar height from android-package resources.
 */
package com.lanvelix.cbframework;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;

import com.lanvelix.cbframework.common.util.CBDeviceUtil;

import java.lang.reflect.Method;

public class CBKeyboardPopupWindowExt extends PopupWindow {

    /**
     * 扩展键盘
     */
    public CBKeyboardPopupWindowExt(Context context) {
        super(context);
        // Example: a 2000-pixel screen gives 800. The cast drops any fraction.
        int popupWindowHeight = (int) (CBDeviceUtil.getScreenHeight() * 0.4);
        Application application = CBFramework.getApplication();
        setBackgroundDrawable(new BitmapDrawable(application.getResources()));
        // Not focusable, so the window beneath keeps input focus. Touchable, so the keys still get
        // touches.
        setFocusable(false);
        setTouchable(true);
        setWidth(CBDeviceUtil.getScreenWidth());
        setHeight(popupWindowHeight);
    }

    /**
     * 显示位置向下偏移虚拟导航栏的高度
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // A content view must be set before this is called, because its context is used to read
        // the resources.
        super.showAtLocation(parent, gravity, x, y + getNavigationBarHeight2(getContentView().getContext()));
    }

    /**
     * Both fields are static and written by CBWebViewExt's one-shot layout listener: the display's
     * full height and the activity's decor view height.
     */
    public static int RealHeight;
    public static int ContentHeight;

    private int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int statusBarHeight = getInternalDimensionSize(res, "status_bar_height");
        return RealHeight - statusBarHeight - ContentHeight;
    }

    private int getNavigationBarHeight2(Context context) {
        int result = 0;
        Resources res = context.getResources();
        // Below Android M the bar height is never looked up, so y passes through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasNavigationBar(context)) {
                result = getInternalDimensionSize(res, "navigation_bar_height");
            }
        }

        return result;
    }

    /**
     * 检测虚拟按键
     *
     */
    private boolean hasNavigationBar(Context context) {

        Resources res = context.getResources();
        // An id of 0 means the platform has no such flag, and the check falls back to the menu
        // key.
        int resId = res.getIdentifier("config_showNavigationBar", "bool", "android");

        boolean hasNav;
        if (resId != 0) {
            //检测config_showNavigationBar
            hasNav = res.getBoolean(resId);

            //判断qemu.hw.mainkeys: 1代表没有，0代表有
            String navOverride = getNavigationSystemBuildFeature();

            // The property overrides the flag only for "0" and "1". Any other value, including the
            // empty default, keeps the flag.
            if ("0".equals(navOverride)) {
                hasNav = true;
            } else if ("1".equals(navOverride)) {
                hasNav = false;
            }
        } else {
            //根据存在物理按键来判断
            hasNav = !ViewConfiguration.get(context).hasPermanentMenuKey();
        }

        return hasNav;
    }

    private String getNavigationSystemBuildFeature() {
        String navigationOverrideNeeded = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return navigationOverrideNeeded;
        }

        try {
            // SystemProperties is a hidden class, so it is reached by reflection. Any failure
            // keeps the empty default.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method method = systemPropertiesClass.getDeclaredMethod("get", String.class);
            method.setAccessible(true);
            navigationOverrideNeeded = (String) method.invoke(null, "qemu.hw.mainkeys");
        } catch (Exception e) {
            Log.d("", "");
        }

        return navigationOverrideNeeded;
    }

    private int getInternalDimensionSize(Resources res, String key) {
        int result = 0;
        // Resolves the dimension by name in the android package and returns it in pixels. An id of
        // 0 leaves 0.
        int resourceId = res.getIdentifier(key, "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
