/*
 * Binds one row of a draggable currency list: it shows the item's text, hides the separator under
 * the last row, and wires a remove button and a drag handle. Removing a row reads the section and
 * cell positions stored as tags on the row view and passes them to the list delegate held by the
 * base class.
 */
package com.talvivex.android.tc.slide.currency.list.drag;

import android.view.View;
import android.widget.TextView;

import com.talvivex.android.libtc.slide.view.ViewFunc;
import com.talvivex.android.libtc.slide.view.list.section.protocol.SectionListDelegate;
import com.talvivex.android.libtc.slide.view.list.section.viewholder.CellViewHolder;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.slide.currency.list.ZxCellData;

public class ZxCellDragViewHolder extends CellViewHolder<ZxCellData> implements View.OnClickListener {
    public static int LayoutRes = R.layout.layout_list_currency_cell_drag;

    private TextView mTitleTv;
    private View mSepV;

    public ZxCellDragViewHolder(View itemView, SectionListDelegate delegate) {
        super(itemView, delegate);

        mTitleTv = ViewFunc.findView(itemView, R.id.tv_cell_title);
        mSepV = ViewFunc.findView(itemView, R.id.v_sep);

        View removeV = ViewFunc.findView(itemView, R.id.iv_remove);
        removeV.setOnClickListener(this);

        View dragV = ViewFunc.findView(itemView, R.id.iv_drag);
        // Only the drag handle gets the long-click drag detector, so a long press elsewhere on the
        // row does not start a drag.
        attachLongClickDragDetector(dragV);
    }

    @Override
    public void bindData(ZxCellData data) {
        mTitleTv.setText(data.item);
        // The separator is removed with GONE rather than INVISIBLE, so the last row of a section
        // takes no space for it.
        mSepV.setVisibility(data.isLast() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.iv_remove == id) {
            // If the delegate reference has been cleared, the click is ignored and nothing is
            // removed.
            if(mDelegateRef.get() != null) {
                // The positions come from tags set on the row view, not from the adapter; they are
                // read as Integer objects and are null if no tag was set.
                Integer section = (Integer) itemView.getTag(R.string.tag_list_section);
                Integer cell = (Integer) itemView.getTag(R.string.tag_list_cell);
                mDelegateRef.get().removeCell(section, cell);
            }
        }
    }
}
