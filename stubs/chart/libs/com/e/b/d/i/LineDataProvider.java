// Stand-in for MPAndroidChart v2.1.1's interfaces.LineDataProvider (repackaged as libs.com.e.b.d.i).
package libs.com.e.b.d.i;

import libs.com.e.b.d.dd.LineData;
import libs.com.e.b.d.u.FillFormatter;

public interface LineDataProvider extends BarLineScatterCandleDataProvider {

	LineData getLineData();

	void setFillFormatter(FillFormatter formatter);

	FillFormatter getFillFormatter();
}
