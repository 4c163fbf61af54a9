/*
 * Turns a touch outside the keyboard window into a cancel through keyboardView.onCancel and
 * consumes it. Every other event returns false so that normal handling continues.
 */
package com.lanvelix.cbframework.securitykeyboard.impl;

import android.view.MotionEvent;
import android.view.View;

class OutsideTouchListener implements View.OnTouchListener {
    final CBDefaultSecurityKeyboard keyboard;

    OutsideTouchListener(CBDefaultSecurityKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public boolean onTouch(View view, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            keyboard.keyboardView.onCancel();
            return true;
        }
        return false;
    }
}
