/*
 * Do-nothing implementation of every chart gesture callback: long press, double tap, single tap,
 * fling, scale and translate. A subclass overrides just the gestures it uses and ignores the rest.
 */
package com.talvivex.android.libtc.chart;

import android.view.MotionEvent;

import libs.com.e.b.d.l.OnChartGestureListener;

/**
 * Empty OnChartGestureListener, so a listener overrides only the gestures it handles.
 */
public class ChartGestureAdapter implements OnChartGestureListener {

    @Override
    public void onChartLongPressed(MotionEvent me) {
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
    }
}
