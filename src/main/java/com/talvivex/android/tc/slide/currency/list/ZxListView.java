/*
 * Section list view that limits drag reordering so a row can only move to another position inside
 * its own section.
 */
package com.talvivex.android.tc.slide.currency.list;

import android.content.Context;
import android.util.AttributeSet;

import com.talvivex.android.libtc.slide.view.list.section.SectionListView;

public class ZxListView extends SectionListView {


    public ZxListView(Context context) {
        super(context);
    }

    public ZxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Only cells within the same section may be swapped.
    @Override
    public boolean canCurrentPositionChange(int srcPosition, int desPosition) {
        // Both positions must be cells rather than headers, and their sections must match; for
        // example, dragging a cell in section 0 onto a cell in section 1 returns false.
        return !mAdapter.isSection(srcPosition) && !mAdapter.isSection(desPosition) && mAdapter.getSection(srcPosition) == mAdapter.getSection(desPosition);
    }

}
