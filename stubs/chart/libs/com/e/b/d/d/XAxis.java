// Stand-in for MPAndroidChart v2.1.1's components.XAxis (repackaged as libs.com.e.b.d.d), with the
// project's custom isStickGridLine flag. Its settings are kept; this stand-in draws no axis.
package libs.com.e.b.d.d;

public class XAxis {

	public enum XAxisPosition {
		BOTTOM
	}

	/** Custom: grid lines stick to the candles. */
	public boolean isStickGridLine;

	private boolean mDrawLabels = true;
	private XAxisPosition mPosition = XAxisPosition.BOTTOM;

	public void setDrawLabels(boolean enabled) {
		mDrawLabels = enabled;
	}

	public void setPosition(XAxisPosition position) {
		mPosition = position;
	}
}
