/*
 * Static helpers: unchecked generic casts around findViewById, findViewWithTag and inflation;
 * window flags for translucent status and navigation bars from KitKat on; and a coloured strip
 * behind the status bar on KitKat only.
 */
package com.talvivex.android.libtc.slide.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talvivex.android.libtc.R;

public class ViewFunc
{

    /**
     * Looks up a platform dimension in the android package by name. getIdentifier returns 0 for an
     * unknown name, and this method then returns 0 instead of throwing.
     */
    private static int getDimenPixelSize(Resources resources, String resString)
    {
        int res = resources.getIdentifier(resString, "dimen", "android");
        return res > 0 ? resources.getDimensionPixelSize(res) : 0;
    }



    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException where the caller assigns
     * the result, not here.
     */
    public static <T> T findView(Activity activity, int id)
    {
        return (T) activity.findViewById(id);
    }

    public static <T> T findView(View view, int id)
    {
        return (T) view.findViewById(id);
    }

    public static <T> T findView(Window window, int id)
    {
        return (T) window.findViewById(id);
    }

    public static <T> T findViewWithTag(View view, Object tag)
    {
        return (T) view.findViewWithTag(tag);
    }




    /**
     * Inflates with no parent, so the layout_ attributes on the root in XML are not applied.
     */
    public static <T> T inflate(Context context, int resource)
    {
        return (T) LayoutInflater.from(context).inflate(resource, null, false);
    }




    public static void solidNavigationBar(Activity activity)
    {
        // These translucency flags exist only from KitKat, so on older versions nothing is
        // changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // Masking with the inverted flag clears only that bit and leaves the other window
            // flags as they were.
            params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
    }

    public static void translucentNavigationBar(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
    }

    public static void translucentStatusBar(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
    }

    public static void tryColorKitKatStatusBar(Activity activity)
    {
        // Acts only on API 19 and 20. A null activity, an older version or Lollipop and later all
        // return without changes.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return;

        translucentStatusBar(activity);
        Resources resources = activity.getResources();
        // If status_bar_height is not found, height is 0 and the added strip has no visible size.
        int height = getDimenPixelSize(resources, "status_bar_height");

        View view = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.TOP;
        view.setLayoutParams(params);
        view.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark));

        // The decor view is a FrameLayout, hence the FrameLayout params with TOP gravity. Because
        // the status bar was made translucent above, a strip of its height painted
        // colorPrimaryDark shows through behind it.
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
        content.addView(view);
    }

}
