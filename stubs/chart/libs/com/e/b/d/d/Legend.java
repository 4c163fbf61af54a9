// Stand-in for MPAndroidChart v2.1.1's components.Legend (repackaged as libs.com.e.b.d.d). The
// project only turns the legend off, and this stand-in draws none.
package libs.com.e.b.d.d;

public class Legend {

	private boolean mEnabled = true;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
}
