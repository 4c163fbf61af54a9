/*
 * Holds a DragListDataSource's items in an internal ArrayList copy of the given list, so
 * subclasses only need to supply view holders.
 */
package com.talvivex.android.libtc.slide.view.list.drag.protocol;

import com.talvivex.android.libtc.slide.view.list.drag.viewholder.DragListItemHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class AsDragListDataSource<D, VH extends DragListItemHolder<D>> implements DragListDataSource<D, VH> {

    protected List<D> items = new ArrayList<>();

    public AsDragListDataSource() {
        this(null);
    }

    public AsDragListDataSource(List<D> data) {
        setData(data);
    }

    @Override
    public D dataAt(int index) {
        return items.get(index);
    }

    @Override
    public int dataSize() {
        return items.size();
    }

    @Override
    public List<D> dragResult() {
        // Returns a copy, so later drags do not change a result already handed out.
        return new ArrayList<>(items);
    }

    @Override
    public void insertData(int insertPosition, int whichData) {
        // Adds the same element reference at the new index; until the matching removeData the list
        // holds it twice.
        items.add(insertPosition, (items.get(whichData)));
    }

    @Override
    public void removeData(int removePosition) {
        items.remove(removePosition);
    }

    public void setData(List<D> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }
}
