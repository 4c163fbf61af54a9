// Stand-in for MPAndroidChart v2.1.1's data.LineDataSet (repackaged as libs.com.e.b.d.dd): the points
// of one line and its colour and width. Lines are drawn as straight polylines; circles and cubic
// curves are only settings kept here.
package libs.com.e.b.d.dd;

import java.util.List;

public class LineDataSet extends BarLineScatterCandleDataSet<Entry> {

	private int mColor = 0xFF8CEAFF;
	private float mLineWidth = 1f;
	private boolean mDrawCircles = true;
	private boolean mDrawCircleHole = true;
	private boolean mDrawCubic;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	/** In dp. */
	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setDrawCircles(boolean enabled) {
		mDrawCircles = enabled;
	}

	public void setDrawCircleHole(boolean enabled) {
		mDrawCircleHole = enabled;
	}

	public void setDrawCubic(boolean enabled) {
		mDrawCubic = enabled;
	}
}
