// Stand-in for MPAndroidChart v2.1.1's data.BarLineScatterCandleData and its base data.ChartData
// (repackaged as libs.com.e.b.d.dd): the x labels, the data sets and their joint y range.
package libs.com.e.b.d.dd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarLineScatterCandleData<T extends BarLineScatterCandleDataSet<? extends Entry>> {

	protected List<String> mXVals;
	protected List<T> mDataSets = new ArrayList<>();

	/** NaN while no data set has a value in the last range given to calcMinMax. */
	protected float mYMin = Float.NaN;
	protected float mYMax = Float.NaN;

	public BarLineScatterCandleData() {
		this(new ArrayList<String>());
	}

	public BarLineScatterCandleData(List<String> xVals) {
		mXVals = xVals == null ? new ArrayList<String>() : xVals;
		init();
	}

	public BarLineScatterCandleData(String[] xVals) {
		this(xVals == null ? null : new ArrayList<>(Arrays.asList(xVals)));
	}

	protected BarLineScatterCandleData(List<String> xVals, T dataSet) {
		mXVals = xVals == null ? new ArrayList<String>() : xVals;
		if (dataSet != null) {
			mDataSets.add(dataSet);
		}
		init();
	}

	/** Recomputes the y range over every entry. */
	protected void init() {
		calcMinMax(0, Integer.MAX_VALUE);
	}

	/** Y range of the entries whose x index is within start..end, over all data sets. */
	public void calcMinMax(int start, int end) {
		mYMin = Float.NaN;
		mYMax = Float.NaN;
		for (T set : mDataSets) {
			set.calcMinMax(start, end);
			if (!Float.isNaN(set.getYMin()) && (Float.isNaN(mYMin) || set.getYMin() < mYMin)) {
				mYMin = set.getYMin();
			}
			if (!Float.isNaN(set.getYMax()) && (Float.isNaN(mYMax) || set.getYMax() > mYMax)) {
				mYMax = set.getYMax();
			}
		}
	}

	public void notifyDataChanged() {
		init();
	}

	public int getXValCount() {
		return mXVals.size();
	}

	public List<T> getDataSets() {
		return mDataSets;
	}

	public float getYMin() {
		return mYMin;
	}

	public float getYMax() {
		return mYMax;
	}
}
