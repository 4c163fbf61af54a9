// Stand-in for MPAndroidChart v2.1.1's renderer.CandleStickChartRenderer (repackaged as
// libs.com.e.b.d.r), with the project's custom getters of the drawn x range. Each candle is a body
// rectangle from open to close and a wick from low to high; a highlight is a cross of lines.
package libs.com.e.b.d.r;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import libs.com.e.b.d.a.ChartAnimator;
import libs.com.e.b.d.dd.BarLineScatterCandleDataSet;
import libs.com.e.b.d.dd.CandleData;
import libs.com.e.b.d.dd.CandleDataSet;
import libs.com.e.b.d.dd.CandleEntry;
import libs.com.e.b.d.i.CandleDataProvider;
import libs.com.e.b.d.u.Highlight;
import libs.com.e.b.d.u.Utils;
import libs.com.e.b.d.u.ViewPortHandler;

public class CandleStickChartRenderer extends DataRenderer {

	/** Space left free on each side of a body, in x index units. */
	private static final float BODY_SPACE = 0.1f;

	protected CandleDataProvider mChart;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CandleStickChartRenderer(CandleDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
		super(animator, viewPortHandler);
		mChart = chart;
	}

	/** Custom: last x index of the drawn range. */
	public int getRenderCurrentMaxX() {
		return mMaxX;
	}

	/** Custom: first x index of the drawn range. */
	public int getRenderCurrentMinX() {
		return mMinX;
	}

	@Override
	public void initBuffers() {
		// positions are computed while drawing; nothing to prepare
	}

	@Override
	public void drawData(Canvas c) {
		CandleData data = mChart.getCandleData();
		if (data == null) {
			return;
		}
		for (CandleDataSet set : data.getDataSets()) {
			drawDataSet(c, set);
		}
	}

	private void drawDataSet(Canvas c, CandleDataSet set) {
		float[] pts = new float[4];
		mPaint.setStrokeWidth(Utils.convertDpToPixel(set.getShadowWidth()));
		for (CandleEntry e : set.getYVals()) {
			int x = e.getXIndex();
			if (e.isPlaceHolder || x < mMinX || x > mMaxX) {
				continue;
			}
			boolean increasing = e.getClose() >= e.getOpen();
			int color = increasing ? set.getIncreasingColor() : set.getDecreasingColor();

			pts[0] = x;
			pts[1] = e.getHigh();
			pts[2] = x;
			pts[3] = e.getLow();
			mChart.pointValuesToPixel(pts);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(set.isShadowColorSameAsCandle() ? color : set.getShadowColor());
			c.drawLine(pts[0], pts[1], pts[2], pts[3], mPaint);

			pts[0] = x - 0.5f + BODY_SPACE;
			pts[1] = Math.max(e.getOpen(), e.getClose());
			pts[2] = x + 0.5f - BODY_SPACE;
			pts[3] = Math.min(e.getOpen(), e.getClose());
			mChart.pointValuesToPixel(pts);
			mPaint.setColor(color);
			if (pts[3] - pts[1] < 1f) {
				// open equals close: a flat line
				mPaint.setStyle(Paint.Style.STROKE);
				c.drawLine(pts[0], pts[1], pts[2], pts[1], mPaint);
			}
			else {
				mPaint.setStyle(increasing ? set.getIncreasingPaintStyle() : set.getDecreasingPaintStyle());
				c.drawRect(pts[0], pts[1], pts[2], pts[3], mPaint);
			}
		}
	}

	@Override
	public void drawValues(Canvas c) {
		// every caller turns values off; none are drawn
	}

	@Override
	public void drawExtras(Canvas c) {
	}

	/** A vertical line through the highlighted candle and a horizontal one at its close. */
	@Override
	public void drawHighlighted(Canvas c, Highlight[] indices) {
		if (indices == null || mChart.getData() == null) {
			return;
		}
		RectF content = mViewPortHandler.getContentRect();
		for (Highlight h : indices) {
			if (h == null || h.getDataSetIndex() >= mChart.getData().getDataSets().size()) {
				continue;
			}
			BarLineScatterCandleDataSet<?> set = mChart.getData().getDataSets().get(h.getDataSetIndex());
			if (!(set instanceof CandleDataSet)) {
				continue;
			}
			CandleEntry e = ((CandleDataSet) set).getEntryForXIndex(h.getXIndex());
			if (e == null || e.getXIndex() != h.getXIndex()) {
				continue;
			}
			float[] pts = new float[] {e.getXIndex(), e.getClose()};
			mChart.pointValuesToPixel(pts);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(set.getHighLightColor());
			mPaint.setStrokeWidth(Utils.convertDpToPixel(set.getHighlightLineWidth()));
			c.drawLine(pts[0], content.top, pts[0], content.bottom, mPaint);
			c.drawLine(content.left, pts[1], content.right, pts[1], mPaint);
		}
	}
}
