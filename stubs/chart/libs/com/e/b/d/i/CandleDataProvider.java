// Stand-in for MPAndroidChart v2.1.1's interfaces.CandleDataProvider (repackaged as libs.com.e.b.d.i).
package libs.com.e.b.d.i;

import libs.com.e.b.d.dd.CandleData;

public interface CandleDataProvider extends BarLineScatterCandleDataProvider {

	CandleData getCandleData();
}
