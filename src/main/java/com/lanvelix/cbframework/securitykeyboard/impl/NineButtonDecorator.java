/*
 * Styles each Button key so it takes an equal share of its row (zero width, weight 1) with a 0.4
 * dp margin, black text and the key selector background; views that are not Buttons are left
 * unchanged.
 */
package com.lanvelix.cbframework.securitykeyboard.impl;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanvelix.cbframework.R;
import com.lanvelix.cbframework.common.util.CBDeviceUtil;

public class NineButtonDecorator implements ViewDecorator {
	int margin = CBDeviceUtil.dip2px(.4f);

	@Override
	public void decorate(View button) {
		if (!(button instanceof Button))
			return;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		params.setMargins(margin, margin, margin, margin);
		button.setLayoutParams(params);
		((Button) button).setTextColor(Color.BLACK);
		((Button) button).setBackgroundResource(R.drawable.fw_kb_key_selector);
		((Button) button).setText(button.getTag().toString());
	}

	@Override
	public void release() {
	}
}
