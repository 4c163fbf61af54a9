/*
 * Supplies items and view holders to DragListAdapter, and takes the insert and remove calls that
 * DragListView forwards while a row is dragged.
 */
package com.talvivex.android.libtc.slide.view.list.drag.protocol;

import android.view.ViewGroup;

import com.talvivex.android.libtc.slide.view.list.drag.viewholder.DragListItemHolder;

import java.util.List;

public interface DragListDataSource<D, VH extends DragListItemHolder<D>> {
    D dataAt(int index);

    int dataSize();

    List<D> dragResult();

    void insertData(int insertPosition, int whichData);

    void removeData(int removePosition);

    VH viewHolder(ViewGroup parent, int viewType);
}
