package com.talvivex.android.libtc.slide.view.list.section.viewholder;

import android.view.MotionEvent;
import android.view.View;

import com.talvivex.android.libtc.slide.view.list.drag.DragShadowBuilder;
import com.talvivex.android.libtc.slide.view.list.section.data.CellData;
import com.talvivex.android.libtc.slide.view.list.section.protocol.SectionListDelegate;

import java.lang.ref.WeakReference;

public abstract class CellViewHolder<D extends CellData> extends ViewHolder<D> {

  /**
   * Held weakly so a holder does not keep the delegate alive; get() can return null.
   */
  protected WeakReference<SectionListDelegate> mDelegateRef;

  public CellViewHolder(View itemView, SectionListDelegate delegate) {
    super(itemView);
    mDelegateRef = new WeakReference<>(delegate);
  }

  /**
   * The item view is passed as the drag's local state, and the shadow is anchored at (x, y).
   */
  private void startDragAt(int x, int y) {
    DragShadowBuilder shadowBuilder = new DragShadowBuilder(itemView);
    shadowBuilder.setTouchPosition(x, y);
    try {
      itemView.startDrag(null, shadowBuilder, itemView, 0);
    } catch (Exception err) {
      // a drag that cannot be started is ignored
    }
  }

  /**
   * Returning true consumes every touch, so the watcher view's own click and touch handling never
   * runs.
   */
  protected void attachLongClickDragDetector(final View watcherView) {
    watcherView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer-index bits; only the first finger's down starts a drag.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
          case MotionEvent.ACTION_DOWN:
            // x and y use the watcher's left and top within its parent plus the touch offset, e.g.
            // watcher at x 300 with touch at 12 gives 312.
            int x = (int) (watcherView.getLeft() + event.getX());
            int top = watcherView.getTop();
            int y = (int) (top + event.getY());
            // The drag starts immediately on touch down, with no hold delay.
            startDragAt(x, y);
            break;
        }
        // consume all actions
        return true;
      }
    });
  }
}
