// Stand-in for MPAndroidChart v2.1.1's components.YAxis (repackaged as libs.com.e.b.d.d), with the
// project's custom isStickGridLine flag. Only startAtZero changes what is drawn (the y range); the
// other settings are kept, and this stand-in draws no axis.
package libs.com.e.b.d.d;

public class YAxis {

	public enum YAxisLabelPosition {
		INSIDE_CHART
	}

	public enum AxisDependency {
		LEFT
	}

	/** Custom: grid lines stick to the candles. */
	public boolean isStickGridLine;

	private YAxisLabelPosition mPosition;
	private boolean mStartAtZero = true;
	private int mTextColor = 0xFF000000;
	private boolean mDrawAxisLine = true;
	private boolean mEnabled = true;

	public void setPosition(YAxisLabelPosition position) {
		mPosition = position;
	}

	/** When set, the y range always takes in 0. */
	public void setStartAtZero(boolean startAtZero) {
		mStartAtZero = startAtZero;
	}

	public boolean isStartAtZeroEnabled() {
		return mStartAtZero;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
}
