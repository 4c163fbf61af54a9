/*
 * Header row for a currency section that shows the title, a colored side indicator and an arrow
 * for the open or closed state. A tap asks the list delegate to toggle the section. The section
 * index is read from a view tag on itemView that the owning list sets, so both bindData and
 * onClick depend on that tag being present.
 */
package com.talvivex.android.tc.slide.currency.list;

import android.view.View;
import android.widget.TextView;

import com.talvivex.android.libtc.slide.view.ViewFunc;
import com.talvivex.android.libtc.slide.view.list.section.protocol.SectionListDelegate;
import com.talvivex.android.libtc.slide.view.list.section.viewholder.SectionViewHolder;
import com.talvivex.android.tc.R;

public class ZxSectionViewHolder extends SectionViewHolder<ZxSectionData> implements View.OnClickListener {

    public static int LayoutRes = R.layout.layout_list_currency_section;

    /**
     * ARGB colors cycled by section index; for example, section 4 takes 4 % 3 = 1, the second
     * color.
     */
    private static int[] IndicatorColors = {0xff2e83ee, 0xffff8320, 0xff1bac41};

    private View mIndicatorV;
    private TextView mTitleTv;
    private View mArrowV;

    public ZxSectionViewHolder(View itemView, SectionListDelegate delegate) {
        super(itemView, delegate);
        itemView.setOnClickListener(this);
        mIndicatorV = ViewFunc.findView(itemView, R.id.v_section_indicator);
        mTitleTv = ViewFunc.findView(itemView, R.id.tv_list_drag_section);
        mArrowV = ViewFunc.findView(itemView, R.id.iv_section_arrow);
    }

    @Override
    public void bindData(ZxSectionData data) {
        int section = (int) itemView.getTag(R.string.tag_list_section);
        mIndicatorV.setBackgroundColor(IndicatorColors[section % IndicatorColors.length]);
        mTitleTv.setText(data.title);
        // The arrow sits at 0 degrees while the section is open and turns -90 degrees when it is
        // collapsed.
        mArrowV.setRotation(data.isOpen ? 0 : -90);
    }

    @Override
    public void onClick(View v) {
        // The delegate is held weakly, so once it has been collected a tap does nothing.
        if (mDelegateRef.get() != null) {
            int section = (int) itemView.getTag(R.string.tag_list_section);
            mDelegateRef.get().toggleSection(section);
        }
    }
}
