// Stand-in for MPAndroidChart v2.1.1's renderer.DataRenderer and its base renderer.Renderer
// (repackaged as libs.com.e.b.d.r): draws a chart's data within the view port.
package libs.com.e.b.d.r;

import android.graphics.Canvas;

import libs.com.e.b.d.a.ChartAnimator;
import libs.com.e.b.d.i.BarLineScatterCandleDataProvider;
import libs.com.e.b.d.u.Highlight;
import libs.com.e.b.d.u.ViewPortHandler;

public abstract class DataRenderer {

	protected ChartAnimator mAnimator;
	protected ViewPortHandler mViewPortHandler;

	/** First and last x index to draw, from the last calcXBounds. */
	protected int mMinX;
	protected int mMaxX;

	public DataRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
		mAnimator = animator;
		mViewPortHandler = viewPortHandler;
	}

	/**
	 * Takes the x indices in the view port as the range to draw. No axis labels are drawn, so
	 * xAxisModulus (the label step) does not widen it.
	 */
	public void calcXBounds(BarLineScatterCandleDataProvider chart, int xAxisModulus) {
		mMinX = chart.getLowestVisibleXIndex();
		mMaxX = chart.getHighestVisibleXIndex();
	}

	public abstract void initBuffers();

	public abstract void drawData(Canvas c);

	public abstract void drawValues(Canvas c);

	public abstract void drawExtras(Canvas c);

	public abstract void drawHighlighted(Canvas c, Highlight[] indices);
}
