/*
 * Base RecyclerView view holder for a drag list. Subclasses bind data and may call
 * setupDragGesture on a handle view, so that a long press there starts a system drag of the whole
 * item view.
 */
package com.talvivex.android.libtc.slide.view.list.drag.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talvivex.android.libtc.slide.view.list.drag.DragShadowBuilder;

public abstract class DragListItemHolder<D> extends RecyclerView.ViewHolder {

	public DragListItemHolder(View itemView) {
		super(itemView);
	}

	public abstract void bindData(D data);

	protected void setupDragGesture(final View view) {
        Context context = itemView.getContext();

        final GestureDetector detector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        DragShadowBuilder shadowBuilder = new DragShadowBuilder(
                                itemView);
                        // The touch point is offset by the handle's left and top, which moves it
                        // from the handle's coordinates into its parent's.
                        shadowBuilder.setTouchPosition((int) (view.getLeft() + e.getX()),
                                (int) (view.getTop() + e.getY()));
                        try {
                            // The item view is passed as local state, and DragManager reads its
                            // position tag from it when the drag starts; any exception from
                            // starting the drag is swallowed.
                            itemView.startDrag(null, shadowBuilder, itemView, 0);
                        } catch (Exception ignored) {
                        }
                    }
                });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }
}
