/*
 * Gives screen size in pixels and converts dip and sp to pixels from the application's
 * DisplayMetrics. The Resources object is cached by initialization, which also runs lazily on
 * first use.
 */
package com.lanvelix.cbframework.common.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.lanvelix.cbframework.CBFramework;

/**
 * 屏幕尺寸（像素）与单位换算，取自应用的DisplayMetrics
 */
public class CBDeviceUtil {

	private static Resources resources;

	public static void initialization() {
		resources = CBFramework.getApplication().getResources();
	}

	private static DisplayMetrics metrics() {
		if (resources == null) {
			initialization();
		}
		return resources.getDisplayMetrics();
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int dip2px(float dip) {
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 3 dip at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dip * metrics().density + 0.5f);
	}

	public static int sp2px(float sp) {
		return (int) (sp * metrics().scaledDensity + 0.5f);
	}
}
