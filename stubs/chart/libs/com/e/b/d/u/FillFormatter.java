// Stand-in for MPAndroidChart v2.1.1's utils.FillFormatter (repackaged as libs.com.e.b.d.u). The
// project only passes it around; no line is drawn filled, so it has no method here.
package libs.com.e.b.d.u;

public interface FillFormatter {
}
