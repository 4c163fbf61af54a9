package com.lanvelix.cbframework.securitykeyboard.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanvelix.cbframework.R;
import com.lanvelix.cbframework.common.util.CBDeviceUtil;

/**
 * 特殊按键修饰类
 */
public class TipButtonDecorator implements ViewDecorator {

    /**
     * Key label size in pixels, read from a dimension resource in the constructor.
     */
    private float textSize;

    /**
     * One LayoutParams instance shared by every decorated button: width 0 with weight 1 splits a
     * row evenly between its keys, with a 3 dp margin on each side.
     */
    private LinearLayout.LayoutParams layoutParams;

    /**
     * One touch listener shared by every decorated button; it is built from this decorator, the
     * popup's button and the anchor view.
     */
    private View.OnTouchListener touchListener;

    /**
     * Single popup reused for all keys; its content is one white button with black text anchored
     * to the top.
     */
    PopupWindow popupWindow;

    /**
     * Builds the popup, the shared layout parameters and the shared touch listener once, so
     * decorate only has to attach them to each key.
     */
    public TipButtonDecorator(View anchor) {
        Context context = anchor.getContext();
        popupWindow = new PopupWindow(context);
        Button button = new Button(context);
        button.setBackgroundColor(Color.WHITE);
        button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        button.setTextSize(CBDeviceUtil.sp2px(18));
        button.setTextColor(Color.BLACK);
        popupWindow.setContentView(button);
        popupWindow.setWidth(CBDeviceUtil.dip2px(70));
        popupWindow.setHeight(CBDeviceUtil.dip2px(135));
        // Neither focusable nor touchable, so the popup never takes focus or touches away from the
        // keyboard beneath it.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context
                .getResources()));

        textSize = context.getResources().getDimension(
                R.dimen.cyberpay_fw_key_textSize);
        int margin = CBDeviceUtil.dip2px(3);
        layoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        layoutParams.setMargins(margin, margin, margin, margin);

        touchListener = new TipPopupTouchListener(this, button, anchor);
    }

    /**
     * Only Button views are styled; any other view passed in is left unchanged.
     */
    @Override
    public void decorate(View view) {
        if (view instanceof Button) {
            Button button = (Button) view;
            button.setLayoutParams(layoutParams);
            button.setOnTouchListener(touchListener);
            // Key clicks make no system sound.
            button.setSoundEffectsEnabled(false);
            button.setTextSize(textSize);
            button.setTextColor(Color.BLACK);
            button.setPadding(0, 0, 0, 0);
            button.setSingleLine(true);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundResource(R.drawable.fw_kb_key_normal);
            // The label is read from the button's tag, so every button passed here must carry a
            // non-null tag.
            button.setText(button.getTag().toString());
        }
    }

    @Override
    public void release() {
        // Dismissing the shared popup is all the cleanup done here; the buttons keep their
        // styling.
        popupWindow.dismiss();
    }
}
