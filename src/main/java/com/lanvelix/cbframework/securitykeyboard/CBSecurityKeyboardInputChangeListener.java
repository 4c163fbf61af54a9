package com.lanvelix.cbframework.securitykeyboard;

import android.view.View;

/**
 * Implemented by an activity that wants to hear of every change the security keyboard makes to
 * its target view.
 */
public interface CBSecurityKeyboardInputChangeListener {

	void onInputChange(View targetView);
}
