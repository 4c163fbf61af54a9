package com.talvivex.android.libtc.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvivex.android.libtc.R;

/**
 * Opens activities from a source activity: Navigator.from(activity).to(Target.class, ...).
 */
public class Navigator {

    /**
     * Writes the extras of the Intent that opens the target.
     */
    public interface IntentBundleWriter {
        void write(Bundle bundle);
    }

    private final Activity activity;

    private Navigator(Activity activity) {
        this.activity = activity;
    }

    public static Navigator from(Activity activity) {
        return new Navigator(activity);
    }

    public Navigator to(Class<? extends Activity> target) {
        return to(target, null);
    }

    public Navigator to(Class<? extends Activity> target, IntentBundleWriter writer) {
        activity.startActivity(intent(target, writer));
        return this;
    }

    /**
     * Starts the target for a result, delivered to the source's onActivityResult with requestCode.
     */
    public Navigator to(Class<? extends Activity> target, IntentBundleWriter writer, int requestCode) {
        activity.startActivityForResult(intent(target, writer), requestCode);
        return this;
    }

    /**
     * The opened activity slides in from the right over the source.
     */
    public Navigator translationInAnim() {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        return this;
    }

    public void finish() {
        activity.finish();
    }

    private Intent intent(Class<? extends Activity> target, IntentBundleWriter writer) {
        Intent intent = new Intent(activity, target);
        if (writer != null) {
            Bundle bundle = new Bundle();
            writer.write(bundle);
            intent.putExtras(bundle);
        }
        return intent;
    }
}
