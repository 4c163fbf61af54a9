/*
 * Wraps a context, kept as its application context when that exists, and reads strings, colours,
 * pixel dimensions and dp conversions from its Resources. Each getter fetches the Resources anew
 * through resources().
 */
package com.talvivex.android.libtc.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Reads the app's resources through the application context.
 */
public class ResFunc {

    private final Context context;

    public ResFunc(Context context) {
        // Falls back to the given context when getApplicationContext returns null, so context is
        // never null for a non-null argument.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Resources resources() {
        return context.getResources();
    }

    public String resString(int resId) {
        return resources().getString(resId);
    }

    public String resString(int resId, Object... formatArgs) {
        return resources().getString(resId, formatArgs);
    }

    public int resColor(int resId) {
        return resources().getColor(resId);
    }

    public int resDimPix(int resId) {
        return resources().getDimensionPixelSize(resId);
    }

    public float covertDpToPixel(float dp) {
        // Scales by the display density: at density 2.0, 8 dp gives 16.0 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources().getDisplayMetrics());
    }
}
