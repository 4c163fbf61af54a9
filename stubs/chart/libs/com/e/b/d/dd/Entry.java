// Stand-in for MPAndroidChart v2.1.1's data.Entry (repackaged as libs.com.e.b.d.dd), with the
// project's custom isPlaceHolder flag. Only what the project's chart code calls.
package libs.com.e.b.d.dd;

public class Entry {

	/** Custom: an entry that only pads an end of the x range; it is neither drawn nor picked. */
	public boolean isPlaceHolder;

	private float mVal;
	private int mXIndex;
	private Object mData;

	public Entry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}

	public float getVal() {
		return mVal;
	}

	public int getXIndex() {
		return mXIndex;
	}

	public Object getData() {
		return mData;
	}

	public void setData(Object data) {
		mData = data;
	}
}
