// Stand-in for MPAndroidChart v2.1.1's interfaces.BarLineScatterCandleDataProvider (repackaged as
// libs.com.e.b.d.i): what renderers read from a chart.
package libs.com.e.b.d.i;

import libs.com.e.b.d.dd.BarLineScatterCandleData;

public interface BarLineScatterCandleDataProvider {

	BarLineScatterCandleData<?> getData();

	/** First x index at least partly inside the view port. */
	int getLowestVisibleXIndex();

	/** Last x index at least partly inside the view port. */
	int getHighestVisibleXIndex();

	/** Turns (x index, y value) pairs into view pixels in place. */
	void pointValuesToPixel(float[] pts);
}
