// Stand-in for MPAndroidChart v2.1.1's data.LineData (repackaged as libs.com.e.b.d.dd).
package libs.com.e.b.d.dd;

public class LineData extends BarLineScatterCandleData<LineDataSet> {

	public LineData() {
		super();
	}

	public void addDataSet(LineDataSet dataSet) {
		if (dataSet != null) {
			mDataSets.add(dataSet);
			init();
		}
	}
}
