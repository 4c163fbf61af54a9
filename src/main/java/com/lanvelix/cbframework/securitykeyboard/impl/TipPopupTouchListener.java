package com.lanvelix.cbframework.securitykeyboard.impl;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * Shows the pressed key's label in the decorator's preview popup, standing on the key's bottom
 * edge and centred over it, while the key is held. Returns false so the key's click still fires.
 */
class TipPopupTouchListener implements View.OnTouchListener {
	final TipButtonDecorator decorator;

	private final Button previewButton;

	private final View anchor;

	TipPopupTouchListener(TipButtonDecorator decorator, Button previewButton, View anchor) {
		this.decorator = decorator;
		this.previewButton = previewButton;
		this.anchor = anchor;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			previewButton.setText(((Button) view).getText());
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int width = decorator.popupWindow.getWidth();
			int height = decorator.popupWindow.getHeight();
			int x = location[0] + (view.getWidth() - width) / 2;
			int y = location[1] + view.getHeight() - height;
			if (decorator.popupWindow.isShowing()) {
				decorator.popupWindow.update(x, y, width, height);
			} else if (anchor.getWindowToken() != null) {
				decorator.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			decorator.popupWindow.dismiss();
			break;
		}
		return false;
	}
}
