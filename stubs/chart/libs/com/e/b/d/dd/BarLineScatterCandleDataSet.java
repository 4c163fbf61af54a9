// Stand-in for MPAndroidChart v2.1.1's data.BarLineScatterCandleDataSet (repackaged as
// libs.com.e.b.d.dd): the entries of one data set, sorted by x index, and their y range.
package libs.com.e.b.d.dd;

import libs.com.e.b.d.d.YAxis;

import java.util.List;

public abstract class BarLineScatterCandleDataSet<T extends Entry> {

	protected List<T> mYVals;
	protected String mLabel;

	/** NaN while no value lies in the last range given to calcMinMax. */
	protected float mYMin = Float.NaN;
	protected float mYMax = Float.NaN;

	private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
	private boolean mHighlightEnabled = true;
	private int mHighLightColor = 0xFFFFBB73;
	private float mHighlightLineWidth = 0.5f;
	// values are never drawn by this stand-in; the settings are only kept
	private boolean mDrawValues = true;
	private float mValueTextSize = 17f;
	private int mValueTextColor = 0xFF000000;

	public BarLineScatterCandleDataSet(List<T> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
		calcMinMax(0, Integer.MAX_VALUE);
	}

	/** Low and high y of the entries whose x index is within start..end; NaN values are skipped. */
	public void calcMinMax(int start, int end) {
		mYMin = Float.NaN;
		mYMax = Float.NaN;
		if (mYVals == null) {
			return;
		}
		for (T e : mYVals) {
			if (e.getXIndex() < start || e.getXIndex() > end) {
				continue;
			}
			float low = entryLow(e);
			float high = entryHigh(e);
			if (Float.isNaN(low) || Float.isNaN(high)) {
				continue;
			}
			if (Float.isNaN(mYMin) || low < mYMin) {
				mYMin = low;
			}
			if (Float.isNaN(mYMax) || high > mYMax) {
				mYMax = high;
			}
		}
	}

	protected float entryLow(T e) {
		return e.getVal();
	}

	protected float entryHigh(T e) {
		return e.getVal();
	}

	public float getYMin() {
		return mYMin;
	}

	public float getYMax() {
		return mYMax;
	}

	public List<T> getYVals() {
		return mYVals;
	}

	/** The entry at xIndex, or else the one closest to it; null only for an empty set. */
	public T getEntryForXIndex(int xIndex) {
		if (mYVals == null || mYVals.isEmpty()) {
			return null;
		}
		int low = 0;
		int high = mYVals.size() - 1;
		while (low < high) {
			int mid = (low + high) / 2;
			if (mYVals.get(mid).getXIndex() < xIndex) {
				low = mid + 1;
			}
			else {
				high = mid;
			}
		}
		if (low > 0 && xIndex - mYVals.get(low - 1).getXIndex() < mYVals.get(low).getXIndex() - xIndex) {
			low--;
		}
		return mYVals.get(low);
	}

	public void setAxisDependency(YAxis.AxisDependency dependency) {
		mAxisDependency = dependency;
	}

	public void setHighlightEnabled(boolean enabled) {
		mHighlightEnabled = enabled;
	}

	public boolean isHighlightEnabled() {
		return mHighlightEnabled;
	}

	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}

	public int getHighLightColor() {
		return mHighLightColor;
	}

	/** In dp. */
	public void setHighlightLineWidth(float width) {
		mHighlightLineWidth = width;
	}

	public float getHighlightLineWidth() {
		return mHighlightLineWidth;
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}
}
