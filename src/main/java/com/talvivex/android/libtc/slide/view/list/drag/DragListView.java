/*
 * A RecyclerView for a flat list whose rows can be reordered by dragging. It owns a DragManager
 * that listens for drag events and calls back here to move data, which this class forwards to the
 * DragListDataSource. As the adapter's DragListDelegate it hides the row currently being dragged.
 * setDragListDataSource must be called before dragging, since it wires both the drag listener and
 * the adapter.
 */
package com.talvivex.android.libtc.slide.view.list.drag;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.talvivex.android.libtc.slide.view.list.drag.protocol.DragListDataSource;
import com.talvivex.android.libtc.slide.view.list.drag.protocol.DragListDelegate;

public class DragListView extends RecyclerView implements DragManager.DragDelegate, DragListDelegate {

    private DragManager dragManager;

    private DragListDataSource dataSource;

    public DragListView(Context context) {
        super(context);
        initDragManager(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragManager(context);
    }

    private void initDragManager(Context context) {
        // DragManager casts the layout manager to LinearLayoutManager, so a different layout
        // manager would fail there.
        setLayoutManager(new LinearLayoutManager(context));
        dragManager = new DragManager(this);
        dragManager.setDelegate(this);
    }

    @Override
    public boolean canCurrentPositionChange(int srcPosition, int desPosition) {
        // Every move is allowed in a flat list.
        return true;
    }

    @Override
    public void insertData(int insertPosition, int whichData) {
        dataSource.insertData(insertPosition, whichData);
    }

    @Override
    public void removeData(int removePosition) {
        dataSource.removeData(removePosition);
    }

    public void setDragListDataSource(DragListDataSource dataSource) {
        if (dataSource == null) {
            return;
        }
        this.dataSource = dataSource;
        setOnDragListener(dragManager);
        // A new adapter is built on each call; a null source returns early above, so the previous
        // adapter and listener stay in place.
        DragListAdapter adapter = new DragListAdapter();
        adapter.setDelegate(this);
        adapter.setDataSource(dataSource);
        setAdapter(adapter);
    }

    @Override
    public boolean visibleAt(int position) {
        return dragManager.checkCurrentDragPosition(position);
    }
}
