// Stand-in for MPAndroidChart v2.1.1's utils.ViewPortHandler (repackaged as libs.com.e.b.d.u): the
// content rectangle and the touch matrix (x zoom and x scroll) that the chart applies to it.
package libs.com.e.b.d.u;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {

	/** Maps content-relative pixels: only its x scale (at least 1) and x translation are used. */
	private final Matrix mMatrixTouch = new Matrix();
	private final RectF mContentRect = new RectF();
	private final float[] mValues = new float[9];
	private float mChartWidth;
	private float mChartHeight;

	public void setChartDimens(float width, float height) {
		mChartWidth = width;
		mChartHeight = height;
	}

	public boolean hasChartDimens() {
		return mChartWidth > 0 && mChartHeight > 0;
	}

	/** Sets the content rectangle from offsets to the chart's edges. */
	public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
		mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
		limitTransAndScale(mMatrixTouch);
	}

	public RectF getContentRect() {
		return mContentRect;
	}

	public Matrix getMatrixTouch() {
		return mMatrixTouch;
	}

	public synchronized float getScaleX() {
		mMatrixTouch.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public synchronized float getTransX() {
		mMatrixTouch.getValues(mValues);
		return mValues[Matrix.MTRANS_X];
	}

	/** The touch matrix zoomed around (x, y) in content pixels; applied only by refresh. */
	public Matrix zoom(float scaleX, float scaleY, float x, float y) {
		Matrix save = new Matrix();
		save.set(mMatrixTouch);
		save.postScale(scaleX, scaleY, x, y);
		return save;
	}

	/** Makes newMatrix, kept within the content, the touch matrix. */
	public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
		mMatrixTouch.set(newMatrix);
		limitTransAndScale(mMatrixTouch);
		if (invalidate) {
			chart.invalidate();
		}
		newMatrix.set(mMatrixTouch);
		return newMatrix;
	}

	private synchronized void limitTransAndScale(Matrix matrix) {
		matrix.getValues(mValues);
		float scaleX = Math.max(1f, mValues[Matrix.MSCALE_X]);
		float maxTransX = -mContentRect.width() * (scaleX - 1f);
		float transX = Math.min(Math.max(mValues[Matrix.MTRANS_X], maxTransX), 0f);
		matrix.setValues(new float[] {scaleX, 0f, transX, 0f, 1f, 0f, 0f, 0f, 1f});
	}
}
