package libs.com.e.b.d.a;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;

// Note: simple reuse of the TimeInterpolator interface; no new methods
@SuppressLint("NewApi")
public interface EasingFunction extends TimeInterpolator{
	/**
	     * Returns the value of the easing function given a fraction
	     * value in the range [0, 1].
	     */
	@Override
	float getInterpolation(float fraction);
}
