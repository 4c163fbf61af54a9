/*
 * Holder for one string row of the drag list: binds the string to text1 and hands the iv_drag view
 * to setupDragGesture as the drag handle.
 */
package com.talvivex.android.libtc.slide.view.list.text;

import android.view.View;
import android.widget.TextView;

import com.talvivex.android.libtc.R;
import com.talvivex.android.libtc.slide.view.ViewFunc;
import com.talvivex.android.libtc.slide.view.list.drag.viewholder.DragListItemHolder;

public class TextViewHolder extends DragListItemHolder<String> {

  private TextView textView;

  public TextViewHolder(View itemView) {
    super(itemView);
    textView = ViewFunc.findView(itemView, android.R.id.text1);
    setupDragGesture(ViewFunc.findView(itemView, R.id.iv_drag));
  }

  @Override
  public void bindData(String itemData) {
    textView.setText(itemData);
  }
}
