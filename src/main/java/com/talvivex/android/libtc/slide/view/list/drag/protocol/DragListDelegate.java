/*
 * Tells DragListAdapter whether the row at a position is shown or invisible.
 */
package com.talvivex.android.libtc.slide.view.list.drag.protocol;

public interface DragListDelegate {
    boolean visibleAt(int position);
}
