// Stand-in for MPAndroidChart v2.1.1's charts.BarLineChartBase and its base charts.Chart (repackaged
// as libs.com.e.b.d.c), with the project's custom viewPortNoPadding and bgPaddingTop. It holds the
// data, maps values into the view port (x index across, y value up; x zoom and scroll through the
// touch matrix), keeps the highlight and draws through its renderer, clipped to the view port.
package libs.com.e.b.d.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import libs.com.e.b.d.a.ChartAnimator;
import libs.com.e.b.d.d.Legend;
import libs.com.e.b.d.d.XAxis;
import libs.com.e.b.d.d.YAxis;
import libs.com.e.b.d.dd.BarLineScatterCandleData;
import libs.com.e.b.d.dd.BarLineScatterCandleDataSet;
import libs.com.e.b.d.dd.Entry;
import libs.com.e.b.d.i.BarLineScatterCandleDataProvider;
import libs.com.e.b.d.l.BarLineChartTouchListener;
import libs.com.e.b.d.l.ChartTouchListener;
import libs.com.e.b.d.l.OnChartGestureListener;
import libs.com.e.b.d.l.OnChartValueSelectedListener;
import libs.com.e.b.d.r.DataRenderer;
import libs.com.e.b.d.r.XAxisRenderer;
import libs.com.e.b.d.r.YAxisRenderer;
import libs.com.e.b.d.u.FillFormatter;
import libs.com.e.b.d.u.Highlight;
import libs.com.e.b.d.u.Utils;
import libs.com.e.b.d.u.ViewPortHandler;

public abstract class BarLineChartBase<T extends BarLineScatterCandleData<? extends BarLineScatterCandleDataSet<? extends Entry>>>
		extends View implements BarLineScatterCandleDataProvider {

	/** Room kept above and below the data, as a part of the y range. */
	private static final float Y_SPACE = 0.1f;

	protected T mData;
	protected ViewPortHandler mViewPortHandler;
	protected DataRenderer mRenderer;
	protected ChartAnimator mAnimator;
	protected ChartTouchListener mChartTouchListener;
	protected XAxis mXAxis;
	protected YAxis mAxisLeft;
	protected YAxis mAxisRight;
	protected XAxisRenderer mXAxisRenderer;
	protected YAxisRenderer mAxisRendererLeft;
	protected YAxisRenderer mAxisRendererRight;
	protected Legend mLegend;

	/** Custom: no room around the content for axis labels. This stand-in draws none, so keeps none. */
	protected boolean viewPortNoPadding;
	/** Custom: pixels kept free above the content. */
	protected float bgPaddingTop;

	protected float mXChartMin = 0f;
	protected float mXChartMax = 1f;
	protected float mYChartMin = 0f;
	protected float mYChartMax = 1f;

	protected Highlight[] mIndicesToHighlight;

	private boolean mAutoScaleMinMaxEnabled;
	private float mExtraLeftOffset;
	private float mExtraRightOffset;
	private OnChartValueSelectedListener mSelectionListener;
	private OnChartGestureListener mGestureListener;
	/** x index moveViewToX was asked for before the chart had a size. */
	private float mPendingMoveX = Float.NaN;
	// kept settings this stand-in does not act on (values, grid background, description, y zoom)
	private int mMaxVisibleCount = 100;
	private boolean mDrawGridBackground = true;
	private String mDescription = "";
	private boolean mScaleYEnabled = true;

	public BarLineChartBase(Context context) {
		super(context);
		init();
	}

	protected void init() {
		mViewPortHandler = new ViewPortHandler();
		mAnimator = new ChartAnimator();
		mXAxis = new XAxis();
		mAxisLeft = new YAxis();
		mAxisRight = new YAxis();
		mXAxisRenderer = new XAxisRenderer(mXAxis);
		mAxisRendererLeft = new YAxisRenderer(mAxisLeft);
		mAxisRendererRight = new YAxisRenderer(mAxisRight);
		mLegend = new Legend();
		mChartTouchListener = new BarLineChartTouchListener(this);
	}

	public void setData(T data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public T getData() {
		return mData;
	}

	public void notifyDataSetChanged() {
		if (mRenderer != null) {
			mRenderer.initBuffers();
		}
		calcMinMax();
		calculateOffsets();
		invalidate();
	}

	/** X range (half an index beyond the first and last) and y range, with room above and below. */
	protected void calcMinMax() {
		if (mData == null) {
			return;
		}
		mXChartMin = -0.5f;
		mXChartMax = Math.max(mData.getXValCount(), 1) - 0.5f;
		if (mAutoScaleMinMaxEnabled) {
			mData.calcMinMax(getLowestVisibleXIndex(), getHighestVisibleXIndex());
		}
		else {
			mData.calcMinMax(0, Integer.MAX_VALUE);
		}
		float min = Float.isNaN(mData.getYMin()) ? 0f : mData.getYMin();
		float max = Float.isNaN(mData.getYMax()) ? 0f : mData.getYMax();
		if (mAxisLeft.isStartAtZeroEnabled()) {
			min = Math.min(0f, min);
			max = Math.max(0f, max);
		}
		float range = max - min;
		if (range == 0f) {
			range = Math.abs(max) > 0f ? Math.abs(max) : 1f;
		}
		mYChartMin = min - range * Y_SPACE;
		mYChartMax = max + range * Y_SPACE;
	}

	protected void calculateOffsets() {
		mViewPortHandler.restrainViewPort(Utils.convertDpToPixel(mExtraLeftOffset), bgPaddingTop,
				Utils.convertDpToPixel(mExtraRightOffset), 0f);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewPortHandler.setChartDimens(w, h);
		calculateOffsets();
		if (!Float.isNaN(mPendingMoveX)) {
			float x = mPendingMoveX;
			mPendingMoveX = Float.NaN;
			moveViewToX(x);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData == null || mRenderer == null) {
			return;
		}
		calcMinMax();
		mRenderer.calcXBounds(this, 1);
		int save = canvas.save();
		canvas.clipRect(mViewPortHandler.getContentRect());
		mRenderer.drawData(canvas);
		if (valuesToHighlight()) {
			mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
		}
		mRenderer.drawExtras(canvas);
		canvas.restoreToCount(save);
		mRenderer.drawValues(canvas);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mChartTouchListener == null || mData == null) {
			return false;
		}
		return mChartTouchListener.onTouch(this, event);
	}

	@Override
	public void pointValuesToPixel(float[] pts) {
		RectF content = mViewPortHandler.getContentRect();
		float scaleX = mViewPortHandler.getScaleX();
		float transX = mViewPortHandler.getTransX();
		float deltaX = mXChartMax - mXChartMin;
		float deltaY = mYChartMax - mYChartMin;
		for (int i = 0; i + 1 < pts.length; i += 2) {
			pts[i] = content.left + (pts[i] - mXChartMin) / deltaX * content.width() * scaleX + transX;
			pts[i + 1] = content.bottom - (pts[i + 1] - mYChartMin) / deltaY * content.height();
		}
	}

	private float pixelToXValue(float px) {
		RectF content = mViewPortHandler.getContentRect();
		float rel = (px - content.left - mViewPortHandler.getTransX()) / mViewPortHandler.getScaleX();
		return rel / content.width() * (mXChartMax - mXChartMin) + mXChartMin;
	}

	@Override
	public int getLowestVisibleXIndex() {
		if (mData == null || mViewPortHandler.getContentRect().width() <= 0f) {
			return 0;
		}
		float x = pixelToXValue(mViewPortHandler.getContentRect().left);
		return Math.max(0, (int) Math.floor(x - 0.5f) + 1);
	}

	@Override
	public int getHighestVisibleXIndex() {
		if (mData == null) {
			return 0;
		}
		int last = Math.max(0, mData.getXValCount() - 1);
		if (mViewPortHandler.getContentRect().width() <= 0f) {
			return last;
		}
		float x = pixelToXValue(mViewPortHandler.getContentRect().right);
		return Math.max(0, Math.min(last, (int) Math.ceil(x + 0.5f) - 1));
	}

	/** Scrolls so that xIndex is at the left edge of the view port (as far as the data reaches). */
	public void moveViewToX(float xIndex) {
		if (!mViewPortHandler.hasChartDimens()) {
			mPendingMoveX = xIndex;
			return;
		}
		float[] pts = new float[] {xIndex, 0f};
		pointValuesToPixel(pts);
		Matrix save = new Matrix();
		save.set(mViewPortHandler.getMatrixTouch());
		save.postTranslate(-(pts[0] - mViewPortHandler.getContentRect().left), 0f);
		refreshViewPort(save);
	}

	/** Makes matrix the touch matrix, keeps the drawn x range up to date and redraws. */
	public void refreshViewPort(Matrix matrix) {
		mViewPortHandler.refresh(matrix, this, true);
		if (mRenderer != null && mData != null) {
			mRenderer.calcXBounds(this, 1);
		}
	}

	/** The entry of the first highlightable data set nearest to pixel x; null on a place holder. */
	public Highlight getHighlightByTouchPoint(float x) {
		if (mData == null || mData.getXValCount() == 0) {
			return null;
		}
		int xIndex = Math.round(pixelToXValue(x));
		xIndex = Math.max(0, Math.min(mData.getXValCount() - 1, xIndex));
		List<? extends BarLineScatterCandleDataSet<? extends Entry>> sets = mData.getDataSets();
		for (int i = 0; i < sets.size(); i++) {
			if (sets.get(i).isHighlightEnabled()) {
				Entry e = sets.get(i).getEntryForXIndex(xIndex);
				return e == null || e.isPlaceHolder ? null : new Highlight(e.getXIndex(), i);
			}
		}
		return null;
	}

	/** Highlights h (null clears) and tells the selection listener, as a touch does. */
	public void highlightTouch(Highlight h) {
		Entry e = null;
		if (h != null && mData != null && h.getDataSetIndex() < mData.getDataSets().size()) {
			e = mData.getDataSets().get(h.getDataSetIndex()).getEntryForXIndex(h.getXIndex());
		}
		if (e == null) {
			mIndicesToHighlight = null;
			if (mSelectionListener != null) {
				mSelectionListener.onNothingSelected();
			}
		}
		else {
			mIndicesToHighlight = new Highlight[] {h};
			if (mSelectionListener != null) {
				mSelectionListener.onValueSelected(e, h.getDataSetIndex(), h);
			}
		}
		invalidate();
	}

	/** Sets the highlight without telling the listener; null clears it. */
	public void highlightValues(Highlight[] highs) {
		mIndicesToHighlight = highs;
		invalidate();
	}

	public boolean valuesToHighlight() {
		return mIndicesToHighlight != null && mIndicesToHighlight.length > 0 && mIndicesToHighlight[0] != null;
	}

	public Highlight[] getHighlighted() {
		return mIndicesToHighlight;
	}

	public ViewPortHandler getViewPortHandler() {
		return mViewPortHandler;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		mSelectionListener = l;
	}

	public void setOnChartGestureListener(OnChartGestureListener l) {
		mGestureListener = l;
	}

	public OnChartGestureListener getOnChartGestureListener() {
		return mGestureListener;
	}

	public void setAutoScaleMinMaxEnabled(boolean enabled) {
		mAutoScaleMinMaxEnabled = enabled;
	}

	/** In dp. */
	public void setExtraLeftOffset(float offset) {
		mExtraLeftOffset = offset;
	}

	/** In dp. */
	public void setExtraRightOffset(float offset) {
		mExtraRightOffset = offset;
	}

	public void setMaxVisibleValueCount(int count) {
		mMaxVisibleCount = count;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setDescription(String desc) {
		mDescription = desc;
	}

	public void setScaleYEnabled(boolean enabled) {
		mScaleYEnabled = enabled;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public XAxisRenderer getRendererXAxis() {
		return mXAxisRenderer;
	}

	public YAxisRenderer getRendererLeftYAxis() {
		return mAxisRendererLeft;
	}

	public YAxisRenderer getRendererRightYAxis() {
		return mAxisRendererRight;
	}

	/** Default fill formatter; nothing is drawn filled, so it has nothing to compute. */
	public static class DefaultFillFormatter implements FillFormatter {

		public DefaultFillFormatter() {
		}
	}
}
