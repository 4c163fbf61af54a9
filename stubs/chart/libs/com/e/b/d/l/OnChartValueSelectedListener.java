// Stand-in for MPAndroidChart v2.1.1's listener.OnChartValueSelectedListener (repackaged as
// libs.com.e.b.d.l): an entry was highlighted by touch, or the highlight was cleared by touch.
package libs.com.e.b.d.l;

import libs.com.e.b.d.dd.Entry;
import libs.com.e.b.d.u.Highlight;

public interface OnChartValueSelectedListener {

	void onValueSelected(Entry e, int dataSetIndex, Highlight h);

	void onNothingSelected();
}
