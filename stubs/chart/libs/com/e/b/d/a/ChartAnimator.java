// Stand-in for MPAndroidChart v2.1.1's animation.ChartAnimator (repackaged as libs.com.e.b.d.a).
// The project starts no animation, so it animates nothing: the chart hands it to its renderers only.
package libs.com.e.b.d.a;

public class ChartAnimator {
}
