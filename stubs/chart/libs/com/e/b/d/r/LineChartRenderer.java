// Stand-in for MPAndroidChart v2.1.1's renderer.LineChartRenderer (repackaged as libs.com.e.b.d.r),
// with the project's custom constructor taking the index of the line to draw. It draws that line
// data set as a straight polyline; NaN values break the line and place holders are left out.
package libs.com.e.b.d.r;

import android.graphics.Canvas;
import android.graphics.Paint;

import libs.com.e.b.d.a.ChartAnimator;
import libs.com.e.b.d.dd.BarLineScatterCandleData;
import libs.com.e.b.d.dd.BarLineScatterCandleDataSet;
import libs.com.e.b.d.dd.Entry;
import libs.com.e.b.d.dd.LineDataSet;
import libs.com.e.b.d.i.LineDataProvider;
import libs.com.e.b.d.u.Highlight;
import libs.com.e.b.d.u.Utils;
import libs.com.e.b.d.u.ViewPortHandler;

public class LineChartRenderer extends DataRenderer {

	protected LineDataProvider mChart;
	/** Which of the chart data's line data sets (in their order there) this renderer draws. */
	private final int mLineDataIndex;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChartRenderer(LineDataProvider chart, int lineDataIndex, ChartAnimator animator, ViewPortHandler viewPortHandler) {
		super(animator, viewPortHandler);
		mChart = chart;
		mLineDataIndex = lineDataIndex;
	}

	private LineDataSet lineDataSet() {
		BarLineScatterCandleData<?> data = mChart.getData();
		if (data == null) {
			return null;
		}
		int index = 0;
		for (BarLineScatterCandleDataSet<?> set : data.getDataSets()) {
			if (set instanceof LineDataSet && index++ == mLineDataIndex) {
				return (LineDataSet) set;
			}
		}
		return null;
	}

	@Override
	public void initBuffers() {
		// positions are computed while drawing; nothing to prepare
	}

	@Override
	public void drawData(Canvas c) {
		LineDataSet set = lineDataSet();
		if (set == null) {
			return;
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(set.getColor());
		mPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
		float[] pt = new float[2];
		float lastX = 0;
		float lastY = 0;
		boolean hasLast = false;
		for (Entry e : set.getYVals()) {
			int x = e.getXIndex();
			if (e.isPlaceHolder) {
				continue;
			}
			// one point beyond each side, so the line runs to the view port's edges
			if (Float.isNaN(e.getVal()) || x < mMinX - 1 || x > mMaxX + 1) {
				hasLast = false;
				continue;
			}
			pt[0] = x;
			pt[1] = e.getVal();
			mChart.pointValuesToPixel(pt);
			if (hasLast) {
				c.drawLine(lastX, lastY, pt[0], pt[1], mPaint);
			}
			lastX = pt[0];
			lastY = pt[1];
			hasLast = true;
		}
	}

	@Override
	public void drawValues(Canvas c) {
		// every caller turns values off; none are drawn
	}

	@Override
	public void drawExtras(Canvas c) {
		// every caller turns circles off; none are drawn
	}

	@Override
	public void drawHighlighted(Canvas c, Highlight[] indices) {
		// every caller turns highlighting off for lines
	}
}
