package com.talvivex.android.libtc.common;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.talvivex.android.libtc.R;
import com.talvivex.android.libtc.slide.activity.ActivityLifeCycleManager;

import java.lang.ref.WeakReference;

/**
 * Registered by WebApp for every activity. It knows the activity in front, and when the app
 * comes back from the background it broadcasts R.string.action_from_background locally.
 */
public class RuntimeManager extends ActivityLifeCycleManager {

    private WeakReference<Activity> foregroundActivity;
    private int startedCount;
    private boolean inBackground;

    /**
     * The last resumed activity; it stays known while the app is in the background, until it is
     * destroyed.
     */
    public Activity currentForegroundActivity() {
        return foregroundActivity == null ? null : foregroundActivity.get();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foregroundActivity = new WeakReference<>(activity);

        // Sent after the resume, so receivers find this activity as the foreground one.
        if (inBackground) {
            inBackground = false;
            String action = activity.getString(R.string.action_from_background);
            LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent(action));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // No activity is visible any more; a restart for a configuration change is no trip to
        // the background.
        if (startedCount <= 0 && !activity.isChangingConfigurations()) {
            startedCount = 0;
            inBackground = true;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentForegroundActivity() == activity) {
            foregroundActivity = null;
        }
    }
}
