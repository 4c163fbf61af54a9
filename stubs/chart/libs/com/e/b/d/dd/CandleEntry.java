// Stand-in for MPAndroidChart v2.1.1's data.CandleEntry (repackaged as libs.com.e.b.d.dd), with the
// project's custom moving-average fields and third data slot.
package libs.com.e.b.d.dd;

public class CandleEntry extends Entry {

	/** Custom: moving averages of the close, carried for the chart's info panel. */
	public float ma5;
	public float ma10;
	public float ma20;

	private float mShadowHigh;
	private float mShadowLow;
	private float mOpen;
	private float mClose;
	private Object mData3;

	public CandleEntry(int xIndex, float shadowH, float shadowL, float open, float close) {
		super((shadowH + shadowL) / 2f, xIndex);
		mShadowHigh = shadowH;
		mShadowLow = shadowL;
		mOpen = open;
		mClose = close;
	}

	public float getHigh() {
		return mShadowHigh;
	}

	public float getLow() {
		return mShadowLow;
	}

	public float getOpen() {
		return mOpen;
	}

	public float getClose() {
		return mClose;
	}

	/** Custom: a third user-data slot. */
	public Object getData3() {
		return mData3;
	}

	public void setData3(Object data3) {
		mData3 = data3;
	}
}
