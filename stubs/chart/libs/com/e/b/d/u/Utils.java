// Stand-in for MPAndroidChart v2.1.1's utils.Utils (repackaged as libs.com.e.b.d.u), with the
// project's custom value format shared by all charts.
package libs.com.e.b.d.u;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class Utils {

	private static DisplayMetrics mMetrics;
	private static DecimalFormat mValueFormat = withPointSymbols(new DecimalFormat("##0.00"));

	public static void init(Context context) {
		mMetrics = context.getResources().getDisplayMetrics();
	}

	private static float density() {
		DisplayMetrics metrics = mMetrics != null ? mMetrics : Resources.getSystem().getDisplayMetrics();
		return metrics.density;
	}

	public static float convertPixelsToDp(float px) {
		return px / density();
	}

	public static float convertDpToPixel(float dp) {
		return dp * density();
	}

	/** Custom: the value in the current value format, always with '.' as decimal point. */
	public static synchronized String formatFloatValue(float value) {
		return mValueFormat.format(value);
	}

	/** Custom: sets the value format used by formatFloatValue. */
	public static synchronized void setValueFormat(DecimalFormat format) {
		if (format != null) {
			mValueFormat = withPointSymbols((DecimalFormat) format.clone());
		}
	}

	// values are read back with Float.parseFloat, so the symbols must not follow the locale
	private static DecimalFormat withPointSymbols(DecimalFormat format) {
		format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
		return format;
	}
}
