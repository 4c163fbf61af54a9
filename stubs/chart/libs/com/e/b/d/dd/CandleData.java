// Stand-in for MPAndroidChart v2.1.1's data.CandleData (repackaged as libs.com.e.b.d.dd).
package libs.com.e.b.d.dd;

import java.util.List;

public class CandleData extends BarLineScatterCandleData<CandleDataSet> {

	public CandleData(List<String> xVals, CandleDataSet dataSet) {
		super(xVals, dataSet);
	}
}
