// Stand-in for MPAndroidChart v2.1.1's utils.Highlight (repackaged as libs.com.e.b.d.u): which entry
// of which data set is highlighted.
package libs.com.e.b.d.u;

public class Highlight {

	private final int mXIndex;
	private final int mDataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		mXIndex = xIndex;
		mDataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return mXIndex;
	}

	public int getDataSetIndex() {
		return mDataSetIndex;
	}

	public boolean equalTo(Highlight h) {
		return h != null && h.mXIndex == mXIndex && h.mDataSetIndex == mDataSetIndex;
	}
}
