/*
 * Header row for a text section: shows the title, and a click on the row asks the delegate to open
 * or close that section. The section index comes from a view tag set outside this class.
 */
package com.talvivex.android.libtc.slide.view.list.text;

import android.view.View;
import android.widget.TextView;

import com.talvivex.android.libtc.R;
import com.talvivex.android.libtc.slide.view.ViewFunc;
import com.talvivex.android.libtc.slide.view.list.section.data.CellData;
import com.talvivex.android.libtc.slide.view.list.section.data.SectionData;
import com.talvivex.android.libtc.slide.view.list.section.protocol.SectionListDelegate;
import com.talvivex.android.libtc.slide.view.list.section.viewholder.SectionViewHolder;

public class TextSectionViewHolder extends SectionViewHolder<SectionData<CellData>>
        implements View.OnClickListener {

  private TextView titleView;
  private View separator;

  public TextSectionViewHolder(View itemView, SectionListDelegate delegate) {
    super(itemView, delegate);
    itemView.setOnClickListener(this);
    titleView = ViewFunc.findView(itemView, android.R.id.text1);
    separator = ViewFunc.findView(itemView, R.id.v_sep);
  }

  @Override
  public void bindData(SectionData data) {
    titleView.setText(data.title);
    // The separator shows only when the section is closed or empty; for example, an open section
    // with 3 items gives GONE.
    separator.setVisibility(data.isOpen && data.items.size() > 0 ? View.GONE : View.VISIBLE);
  }

  @Override
  public void onClick(View v) {
    if (mDelegateRef.get() != null) {
      // The tag must hold an Integer; a missing tag gives null, and unboxing it throws.
      int section = (Integer) itemView.getTag(R.string.tag_list_section);
      mDelegateRef.get().toggleSection(section);
    }
  }
}
