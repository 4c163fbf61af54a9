// Stand-in for MPAndroidChart v2.1.1's renderer.XAxisRenderer (repackaged as libs.com.e.b.d.r), with
// the project's custom getXAxis. It only holds the axis: the project turns x labels off, and this
// stand-in draws no axis.
package libs.com.e.b.d.r;

import libs.com.e.b.d.d.XAxis;

public class XAxisRenderer {

	protected XAxis mXAxis;

	public XAxisRenderer(XAxis xAxis) {
		mXAxis = xAxis;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}
}
