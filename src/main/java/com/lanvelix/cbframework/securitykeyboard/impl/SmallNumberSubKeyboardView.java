/*
 * Builds a phone-style numeric keypad. Key-list indexes 1–9 fill three rows of three, and the
 * fourth row holds delete, index 0 and a done key. The indexed keys come from a KeyList over
 * "0123456789" styled by NineButtonDecorator, while delete and done come from createKey. Key
 * presses go to the base class first, and code 63 switches to keyboard type 0. randomKey reorders
 * the indexed keys.
 */
package com.lanvelix.cbframework.securitykeyboard.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanvelix.cbframework.R;
import com.lanvelix.cbframework.common.util.CBDeviceUtil;

public class SmallNumberSubKeyboardView extends SubKeyboardViewBase {
	private KeyList keyList;

	public SmallNumberSubKeyboardView(ViewGroup panel,
			SubKeyboardViewListener listener) {
		super(panel, listener);

		Context context = panel.getContext();

		contentView = new LinearLayout(context);

		keyList = new KeyList(this, new String[] { "0123456789" },
				new NineButtonDecorator());

		((LinearLayout) contentView).setOrientation(LinearLayout.VERTICAL);

		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// Each key's layout params get this margin again after it comes from the KeyList or
		// createKey.
		int margin = CBDeviceUtil.dip2px(.4f);

		LinearLayout oneButtonRow = new LinearLayout(context);
		// The end bound is exclusive, so this row takes indexes 1, 2 and 3; the next two rows take
		// 4–6 and 7–9.
		int from = 1, to = 4;
		for (int i = from; i < to; i++) {
			Button button = keyList.getKey(i);
			((LinearLayout.LayoutParams) getKeyParams(button)).setMargins(margin, margin,
					margin, margin);
			oneButtonRow.addView(button);
		}
		contentView.addView(oneButtonRow, createRowParams());

		LinearLayout twoButtonRow = new LinearLayout(context);
		from = 4;
		to = 7;
		for (int i = from; i < to; i++) {
			Button button = keyList.getKey(i);
			((LinearLayout.LayoutParams) getKeyParams(button)).setMargins(margin, margin,
					margin, margin);
			twoButtonRow.addView(button);
		}
		contentView.addView(twoButtonRow, createRowParams());

		LinearLayout threeButtonRow = new LinearLayout(context);
		from = 7;
		to = 10;
		for (int i = from; i < to; i++) {
			Button button = keyList.getKey(i);
			((LinearLayout.LayoutParams) getKeyParams(button)).setMargins(margin, margin,
					margin, margin);
			threeButtonRow.addView(button);
		}
		contentView.addView(threeButtonRow, createRowParams());

		LinearLayout fourButtonRow = new LinearLayout(context);
		// Delete sends KEYCODE_DEL and gets the backspace background in place of the regular key
		// style.
		Button deleteButton = createKey(KeyEvent.KEYCODE_DEL);
		((LinearLayout.LayoutParams) getKeyParams(deleteButton)).setMargins(margin,
				margin, margin, margin);
		deleteButton.setBackgroundResource(R.drawable.fw_kb_backspace_selected_selector);
		fourButtonRow.addView(deleteButton);
		
		Button zeroButton = keyList.getKey(0);
		((LinearLayout.LayoutParams) getKeyParams(zeroButton)).setMargins(margin, margin,
				margin, margin);
		fourButtonRow.addView(zeroButton);
		
		// Done sends KEYCODE_ENTER and is styled with white text on the keyboard's main colour.
		Button doneButton = createKey(KeyEvent.KEYCODE_ENTER);
		((LinearLayout.LayoutParams) getKeyParams(doneButton)).setMargins(margin,
				margin, margin, margin);
		doneButton.setText("完成");
		doneButton.setTextColor(Color.WHITE);
		doneButton.setBackgroundColor(context.getResources().getColor(R.color.keyboard_char_main_bg));
		
		fourButtonRow.addView(doneButton);
		
		contentView.addView(fourButtonRow, createRowParams());
	}
	
	private LinearLayout.LayoutParams createRowParams() {
		// Splits 40% of the screen height over four rows, matching the popup height; a 2000 px
		// screen gives 200 px rows at full screen width.
		int rowHeight = (int) (CBDeviceUtil.getScreenHeight() * .4 / 4);
		return new LinearLayout.LayoutParams(
				CBDeviceUtil.getScreenWidth(),
				rowHeight);
	}

	@Override
	protected boolean handleKey(View source, int primaryCode) {
		// The base class gets the first chance at every code; only codes it does not consume reach
		// the switch below, and any code other than 63 is reported as unhandled.
		if (!super.handleKey(source, primaryCode)) {
			switch (primaryCode) {
			case 63:
				keyboardListener.onSwitchKeyboardType(0);
				return true;
			}
			return false;
		}
		return true;
	}

	@Override
	public void reinit() {
	}

	@Override
	public void randomKey(boolean apply) {
		// The last call decides the result: a shuffled order when apply is true, the initial order
		// otherwise.
		keyList.confuseOrder();
		if(apply) keyList.confuseOrder(); else keyList.initOrder();
	}

	@Override
	public void release() {
		// All release work is delegated to the key list.
		keyList.release();
	}
}
