// Stand-in for MPAndroidChart v2.1.1's data.CandleDataSet (repackaged as libs.com.e.b.d.dd): candles
// and how they are painted; the y range spans the wicks.
package libs.com.e.b.d.dd;

import android.graphics.Paint;

import java.util.List;

/**
 * Holds candle paint settings that the renderer reads, and uses each candle's low and high when
 * computing the y range, so the chart's range spans the wicks.
 */
public class CandleDataSet extends BarLineScatterCandleDataSet<CandleEntry> {

	private boolean mShadowColorSameAsCandle;
	private int mShadowColor = 0xFF000000;
	private float mShadowWidth = 3f;
	private int mIncreasingColor = 0xFF00FF00;
	private Paint.Style mIncreasingPaintStyle = Paint.Style.STROKE;
	private int mDecreasingColor = 0xFFFF0000;
	private Paint.Style mDecreasingPaintStyle = Paint.Style.FILL;

	public CandleDataSet(List<CandleEntry> yVals, String label) {
		super(yVals, label);
	}

	@Override
	protected float entryLow(CandleEntry e) {
		return e.getLow();
	}

	@Override
	protected float entryHigh(CandleEntry e) {
		return e.getHigh();
	}

	public void setShadowColorSameAsCandle(boolean same) {
		mShadowColorSameAsCandle = same;
	}

	public boolean isShadowColorSameAsCandle() {
		return mShadowColorSameAsCandle;
	}

	public void setShadowColor(int color) {
		mShadowColor = color;
	}

	public int getShadowColor() {
		return mShadowColor;
	}

	/** In dp. */
	public void setShadowWidth(float width) {
		mShadowWidth = width;
	}

	public float getShadowWidth() {
		return mShadowWidth;
	}

	public void setIncreasingColor(int color) {
		mIncreasingColor = color;
	}

	public int getIncreasingColor() {
		return mIncreasingColor;
	}

	public void setIncreasingPaintStyle(Paint.Style style) {
		mIncreasingPaintStyle = style;
	}

	public Paint.Style getIncreasingPaintStyle() {
		return mIncreasingPaintStyle;
	}

	public void setDecreasingColor(int color) {
		mDecreasingColor = color;
	}

	public int getDecreasingColor() {
		return mDecreasingColor;
	}

	public void setDecreasingPaintStyle(Paint.Style style) {
		mDecreasingPaintStyle = style;
	}

	public Paint.Style getDecreasingPaintStyle() {
		return mDecreasingPaintStyle;
	}
}
