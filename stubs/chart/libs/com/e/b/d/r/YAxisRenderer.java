// Stand-in for MPAndroidChart v2.1.1's renderer.YAxisRenderer (repackaged as libs.com.e.b.d.r), with
// the project's custom getYAxis. It only holds the axis; this stand-in draws no axis.
package libs.com.e.b.d.r;

import libs.com.e.b.d.d.YAxis;

public class YAxisRenderer {

	protected YAxis mYAxis;

	public YAxisRenderer(YAxis yAxis) {
		mYAxis = yAxis;
	}

	public YAxis getYAxis() {
		return mYAxis;
	}
}
