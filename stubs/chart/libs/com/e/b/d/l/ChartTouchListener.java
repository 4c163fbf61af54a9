// Stand-in for MPAndroidChart v2.1.1's listener.ChartTouchListener (repackaged as
// libs.com.e.b.d.l): the touch handler a chart passes its touch events to.
package libs.com.e.b.d.l;

import android.view.GestureDetector;
import android.view.View;

import libs.com.e.b.d.c.BarLineChartBase;

public abstract class ChartTouchListener extends GestureDetector.SimpleOnGestureListener
		implements View.OnTouchListener {

	protected final BarLineChartBase<?> mChart;

	public ChartTouchListener(BarLineChartBase<?> chart) {
		mChart = chart;
	}
}
