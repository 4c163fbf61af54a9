/*
 * Closes the keyboard popup, but only if the keyboard is no longer active and the popup is still
 * showing. When the container plus the popup fit on the screen, it first restores the container's
 * saved height, then releases the key view.
 */
package com.lanvelix.cbframework.securitykeyboard.impl;

import com.lanvelix.cbframework.common.util.CBDeviceUtil;

class KeyboardDismissRunnable implements Runnable {
    final CBDefaultSecurityKeyboard keyboard;

    KeyboardDismissRunnable(CBDefaultSecurityKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void run() {
        if (!keyboard.keyboardActive && keyboard.popupWindow.isShowing()) {
            // Example: with a 1200 px container, a 600 px popup and a 1920 px screen, 1800 ≤ 1920,
            // so the saved height is put back.
            if (keyboard.containerView.getHeight() + keyboard.popupHeight <= CBDeviceUtil
                    .getScreenHeight()) {
                keyboard.containerView.getLayoutParams().height = keyboard.savedContainerHeight;
                keyboard.containerView.requestLayout();
            }
            keyboard.popupWindow.dismiss();
            keyboard.keyboardView.release();
        }
    }
}
