// Stand-in for MPAndroidChart v2.1.1's listener.BarLineChartTouchListener (repackaged as
// libs.com.e.b.d.l), with the project's custom public flags. A drag scrolls the chart in x, a pinch
// zooms it in x, a tap highlights the entry under the finger (or clears the highlight), and once
// customStartHighlightedDrag is set (after a long press) dragging moves the highlight instead of
// scrolling until the finger is lifted.
package libs.com.e.b.d.l;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import libs.com.e.b.d.c.BarLineChartBase;
import libs.com.e.b.d.u.Highlight;
import libs.com.e.b.d.u.ViewPortHandler;

public class BarLineChartTouchListener extends ChartTouchListener {

	/** Custom: dragging moves the highlight; cleared when the finger is lifted. */
	public boolean customStartHighlightedDrag;
	/** Custom: no finger is down. */
	public boolean isTouchUp = true;
	/** Custom: false reports no vertical movement for drags. */
	public boolean enableDragY = true;

	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private final float mTouchSlop;
	private MotionEvent mEvent;
	private float mDownX;
	private float mLastX;
	private float mLastY;
	private boolean mDragging;

	public BarLineChartTouchListener(BarLineChartBase<?> chart) {
		super(chart);
		mGestureDetector = new GestureDetector(chart.getContext(), this);
		mScaleDetector = new ScaleGestureDetector(chart.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = detector.getScaleFactor();
				ViewPortHandler handler = mChart.getViewPortHandler();
				mChart.refreshViewPort(handler.zoom(scale, 1f, detector.getFocusX() - handler.getContentRect().left, 0f));
				OnChartGestureListener l = mChart.getOnChartGestureListener();
				if (l != null) {
					l.onChartScale(mEvent, scale, 1f);
				}
				return true;
			}
		});
		mTouchSlop = ViewConfiguration.get(chart.getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mEvent = event;
		mGestureDetector.onTouchEvent(event);
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				isTouchUp = false;
				mDragging = false;
				mDownX = event.getX();
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() > 1 || mScaleDetector.isInProgress()) {
					mDragging = false;
				}
				else if (customStartHighlightedDrag) {
					highlightAt(event.getX(), false);
				}
				else if (mDragging) {
					drag(event);
				}
				else if (Math.abs(event.getX() - mDownX) > mTouchSlop) {
					mDragging = true;
				}
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isTouchUp = true;
				customStartHighlightedDrag = false;
				mDragging = false;
				break;
			default:
				break;
		}
		return true;
	}

	private void drag(MotionEvent event) {
		float dX = event.getX() - mLastX;
		float dY = enableDragY ? event.getY() - mLastY : 0f;
		Matrix save = new Matrix();
		save.set(mChart.getViewPortHandler().getMatrixTouch());
		save.postTranslate(dX, 0f);
		mChart.refreshViewPort(save);
		OnChartGestureListener l = mChart.getOnChartGestureListener();
		if (l != null) {
			l.onChartTranslate(event, dX, dY);
		}
	}

	// toggle: a touch on nothing or on the highlighted entry clears the highlight
	private void highlightAt(float x, boolean toggle) {
		Highlight h = mChart.getHighlightByTouchPoint(x);
		Highlight[] current = mChart.getHighlighted();
		boolean same = h != null && current != null && current.length > 0 && h.equalTo(current[0]);
		if (toggle && (h == null || same)) {
			if (mChart.valuesToHighlight()) {
				mChart.highlightTouch(null);
			}
		}
		else if (h != null && !same) {
			mChart.highlightTouch(h);
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
		OnChartGestureListener l = mChart.getOnChartGestureListener();
		if (l != null) {
			l.onChartLongPressed(e);
		}
		if (customStartHighlightedDrag) {
			highlightAt(e.getX(), false);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		OnChartGestureListener l = mChart.getOnChartGestureListener();
		if (l != null) {
			l.onChartSingleTapped(e);
		}
		highlightAt(e.getX(), true);
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		OnChartGestureListener l = mChart.getOnChartGestureListener();
		if (l != null) {
			l.onChartDoubleTapped(e);
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		OnChartGestureListener l = mChart.getOnChartGestureListener();
		if (l != null) {
			l.onChartFling(e1, e2, velocityX, velocityY);
		}
		return true;
	}
}
