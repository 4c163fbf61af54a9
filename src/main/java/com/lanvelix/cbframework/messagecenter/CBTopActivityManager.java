/*
 * Keeps a weak reference to the activity most recently created or resumed, updated by lifecycle
 * callbacks registered once on the Application, so getTopObject can return it without keeping it
 * alive.
 */
package com.lanvelix.cbframework.messagecenter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 跟踪最上层（最近创建或恢复）的Activity
 */
public class CBTopActivityManager {

	private static WeakReference<Activity> topActivity;

	private static boolean registered;

	static synchronized void initialization(Application application) {
		// A null application leaves registered false, so a later call can still register; once
		// registration is done, further calls do nothing.
		if (registered || application == null) {
			return;
		}
		registered = true;
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				topActivity = new WeakReference<Activity>(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				topActivity = new WeakReference<Activity>(activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Clears only when the destroyed activity is the tracked one; destroying a
				// background activity leaves the top unchanged.
				if (getTopObject() == activity) {
					topActivity = null;
				}
			}
		});
	}

	/**
	 * 返回最上层的Activity，没有时返回null
	 */
	public static Object getTopObject() {
		// Read once into a local, so a reset to null between the check and get cannot throw.
		WeakReference<Activity> reference = topActivity;
		return reference == null ? null : reference.get();
	}
}
