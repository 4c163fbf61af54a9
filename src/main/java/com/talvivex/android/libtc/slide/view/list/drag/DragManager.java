/*
 * Reorders rows of a RecyclerView while an Android drag is in progress. The start event reads the
 * dragged row's position from its view tag. Each location event compares the row under the pointer
 * with that position, then either scrolls one row at the visible edges or moves the data through
 * the DragDelegate. The end event clears the position and refreshes the list. currentDragPosition
 * is shared with the views, which hide the row it names, and the RecyclerView must use a
 * LinearLayoutManager.
 */
package com.talvivex.android.libtc.slide.view.list.drag;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;

import com.talvivex.android.libtc.R;
import com.talvivex.android.libtc.common.ThreadFunc;

public class DragManager implements View.OnDragListener {

    /**
     * Flat position of the dragged row, or -1 when no drag is active; it follows the row as the
     * row moves.
     */
    private int currentDragPosition = -1;

    private float lastDragY;

    private DragDelegate delegate;

    private RecyclerView recyclerView;

    public DragManager(RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new IllegalArgumentException("RecyclerView should not be null!");
        }
        this.recyclerView = recyclerView;
    }

    private void onDragEnded() {
        int formerPosition = currentDragPosition;
        currentDragPosition = -1;
        // Rebinds the former row so it shows again, then rebuilds the whole list 400 ms later on
        // the main thread.
        recyclerView.getAdapter().notifyItemChanged(formerPosition);
        ThreadFunc.postToMainThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 400L);
    }

    private void moveDraggedItem(int srcPosition, int desPosition, int firstVisibleItemPosition, int lastVisibleItemPosition, int dragDirection) {
        if (delegate == null) {
            return;
        }
        // Moving up needs the pointer to be moving up (positive direction) or the source to be
        // below the visible range. The copy is inserted first, which pushes the source down one
        // slot: with src 5 and des 2 the copy lands at 2, the original sits at 6, and index 6 is
        // removed.
        if (srcPosition > desPosition && (dragDirection > 0 || srcPosition > lastVisibleItemPosition)) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            currentDragPosition = desPosition;
            delegate.insertData(desPosition, srcPosition);
            adapter.notifyItemInserted(desPosition);
            delegate.removeData(srcPosition + 1);
            adapter.notifyItemRemoved(srcPosition + 1);
        } else if (srcPosition < desPosition && (dragDirection < 0 || srcPosition < firstVisibleItemPosition)) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            currentDragPosition = desPosition;
            delegate.insertData(desPosition + 1, srcPosition);
            adapter.notifyItemInserted(desPosition + 1);
            delegate.removeData(srcPosition);
            adapter.notifyItemRemoved(srcPosition);
        }
    }

    private void onDragStarted(DragEvent event) {
        lastDragY = event.getY();
        View draggedItem = (View) event.getLocalState();
        // The local state is the item view passed to startDrag, whose position tag the adapter set
        // at bind time.
        currentDragPosition = (Integer) draggedItem.getTag(R.string.tag_list_position);
        recyclerView.getAdapter().notifyItemChanged(currentDragPosition);
    }

    private void onDragMoved(DragEvent event) {
        //单次移动距离超过10时只记录位置，不做交换判断
        int dragDirection = (int) (lastDragY - event.getY());
        if (Math.abs(dragDirection) > 10) {
            lastDragY = event.getY();
            return;
        }
        lastDragY = event.getY();
        View itemView = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (itemView == null) {
            return;
        }
        int targetPosition = recyclerView.getChildViewHolder(itemView).getAdapterPosition();
        if (RecyclerView.NO_POSITION == targetPosition) {
            return;
        }
        if (currentDragPosition == targetPosition) {
            return;
        }
        int oldDragPosition = currentDragPosition;
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        //如果拖拽项移到第一项的下方，需要滚到第一项进行交换
        if (targetPosition != 0 && targetPosition == firstVisibleItemPosition) {
            // At the top edge the list scrolls one row up instead of moving data; a swap can
            // follow on a later event once the target is no longer the first visible row.
            linearLayoutManager.scrollToPosition(targetPosition - 1);
        } else {
            int lastIndex = linearLayoutManager.findLastVisibleItemPosition();
            //如果拖拽向移到最后一项的上方，也需要滚动到最后一项
            if (targetPosition == lastIndex) {
                linearLayoutManager.scrollToPosition(targetPosition + 1);
            } else {
                // With no delegate, moveDraggedItem returns without moving, so a null delegate
                // means no reordering.
                if (delegate == null || delegate.canCurrentPositionChange(oldDragPosition, targetPosition)) {
                    moveDraggedItem(oldDragPosition, targetPosition, firstVisibleItemPosition, lastIndex, dragDirection);
                    //当滑动到第一个时需要滑动到第一项
                    if (targetPosition == 0) {
                        linearLayoutManager.scrollToPosition(0);
                    }
                }
            }
        }
    }

    public boolean checkCurrentDragPosition(int position) {
        // True for every position except the dragged one, so it serves directly as a visibility
        // flag; while it is -1 all rows show.
        return this.currentDragPosition != position;
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                onDragStarted(dragEvent);
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                onDragMoved(dragEvent);
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                onDragEnded();
                break;
        }
        // Returning true for every action, including ACTION_DRAG_STARTED, keeps this listener
        // receiving the rest of the drag's events.
        return true;
    }

    public void setDelegate(DragDelegate dragDelegate) {
        this.delegate = dragDelegate;
    }

    public interface DragDelegate {
        boolean canCurrentPositionChange(int srcPosition, int desPosition);

        void insertData(int insertPosition, int whichData);

        void removeData(int removePosition);
    }
}
