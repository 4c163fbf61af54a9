/*
 * Row holder for a sectioned text list: shows the cell text and a separator, and starts a drag
 * from the handle view.
 */
package com.talvivex.android.libtc.slide.view.list.text;

import android.view.View;
import android.widget.TextView;

import com.talvivex.android.libtc.R;
import com.talvivex.android.libtc.slide.view.ViewFunc;
import com.talvivex.android.libtc.slide.view.list.section.data.CellData;
import com.talvivex.android.libtc.slide.view.list.section.protocol.SectionListDelegate;
import com.talvivex.android.libtc.slide.view.list.section.viewholder.CellViewHolder;

public class TextCellViewHolder extends CellViewHolder<CellData> {
  private TextView textView;
  private View separator;

  public TextCellViewHolder(View itemView, SectionListDelegate delegate) {
    super(itemView, delegate);
    textView = ViewFunc.findView(itemView, android.R.id.text1);
    separator = ViewFunc.findView(itemView, R.id.v_sep);
    // Pressing down on the iv_drag handle starts a drag of the whole row right away.
    attachLongClickDragDetector(ViewFunc.findView(itemView, R.id.iv_drag));
  }

  @Override
  public void bindData(CellData data) {
    textView.setText(data.item);
    // The last cell of its section hides the separator; a cell not attached to any section keeps
    // it visible.
    separator.setVisibility(data.isLast() ? View.GONE : View.VISIBLE);
  }
}
