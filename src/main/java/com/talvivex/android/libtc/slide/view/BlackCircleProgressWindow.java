/*
 * Shows a small indeterminate progress dialog over an activity, configured through chainable
 * Attributes. A static map keeps at most one window per activity. show builds a new dialog, puts
 * it in the map and dismisses the window it replaces, while dismiss looks up the activity's
 * current window. Each window registers application lifecycle callbacks so that it is dismissed
 * when its owner activity is destroyed. Its dismiss listener removes it from the map only while it
 * is still the entry, and unregisters those callbacks.
 */
package com.talvivex.android.libtc.slide.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvivex.android.libtc.R;
import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.slide.activity.ActivityLifeCycleManager;

import java.util.HashMap;
import java.util.Map;

public class BlackCircleProgressWindow
{
    public static class Attributes
    {
        /**
         * A sentinel meaning no text was given, in which case the constructor uses the
         * dialog_loading string. It is compared with equals, so passing the same characters also
         * gets the default.
         */
        public static final String NoneText = "_NoneText_";

        public boolean cancelable = true;

        public boolean cancelOnTouchOutside = false;

        /**
         * A value of 0 selects BaseBlackBackgroundDialog.
         */
        public int windowStyleRes;

        /**
         * A value of 0 keeps the progress drawable defined in the layout.
         */
        public int progressStyleRes;

        public String text = NoneText;

        public Attributes cancelable(boolean cancelable)
        {
            this.cancelable = cancelable;
            return this;
        }

        public Attributes cancelOnTouchOutside(boolean cancelOnTouchOutside)
        {
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        public Attributes windowStyleRes(int windowStyleRes)
        {
            this.windowStyleRes = windowStyleRes;
            return this;
        }

        public Attributes progressStyleRes(int progressStyleRes)
        {
            this.progressStyleRes = progressStyleRes;
            return this;
        }

        public Attributes text(String text)
        {
            this.text = text;
            return this;
        }

    }

    /**
     * Entries leave the map only through the dialog's dismiss listener. The lifecycle callback
     * triggers that listener when the owner activity is destroyed.
     */
    private static final Map<Activity, BlackCircleProgressWindow> windows = new HashMap<>();

    private AlertDialog dialog;


    /**
     * Java runs field initializers before the constructor body, so lifecycleCallbacks already
     * exists when it is registered at the end.
     */
    private BlackCircleProgressWindow(Activity activity, Attributes attributes)
    {
        int windowStyleRes = attributes.windowStyleRes == 0 ? R.style.BaseBlackBackgroundDialog : attributes.windowStyleRes;
        String text = attributes.text;
        if (Attributes.NoneText.equals(text))
        {
            text = activity.getString(R.string.dialog_loading);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, windowStyleRes);

        View view = LayoutInflater.from(activity).inflate(R.layout.layout_black_circle_progress_window, null, false);
        if (attributes.progressStyleRes != 0)
        {
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb);
            progressBar.setIndeterminateDrawable(activity.getResources().getDrawable(attributes.progressStyleRes));
        }
        TextView textView = (TextView) view.findViewById(R.id.tv);
        textView.setText(text);

        builder.setView(view);

        dialog = builder.create();
        dialog.setOwnerActivity(activity);

        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }


    /**
     * Callbacks are application-wide; only the destruction of the owner activity dismisses this
     * dialog.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifeCycleManager()
    {
        @Override
        public void onActivityDestroyed(Activity activity)
        {
            // dialog is assigned before the callbacks are registered, so it is set whenever this
            // runs.
            if (activity == dialog.getOwnerActivity())
            {
                dialog.dismiss();
            }
        }
    };

    /**
     * Dismissing fires the window's dismiss listener, which clears the map entry and unregisters
     * the callbacks. An activity with no window is left alone.
     */
    public static void dismiss(Activity activity)
    {
        if (activity == null)
        {
            ErLog.w("BlackCircleProgressWi, Argument activity is null. method: dismiss(...)");

            return;
        }

        // show dismisses and replaces the window an activity already has, so only its latest
        // window is shown.
        BlackCircleProgressWindow window = windows.get(activity);
        if (window != null)
        {
            window.dialog.dismiss();
        }
    }

    public static void show(Activity activity)
    {
        show(activity, new Attributes());
    }

    /**
     * A null argument is logged and nothing is shown. Each call builds a new dialog and dismisses
     * the one the activity already shows.
     */
    public static void show(final Activity activity, Attributes attributes)
    {
        if (activity == null || attributes == null)
        {
            ErLog.w("BlackCircleProgressWindow, Argument activity or attributes is null. method: show(...)");
            return;
        }

        final BlackCircleProgressWindow window = new BlackCircleProgressWindow(activity, attributes);
        window.dialog.setCancelable(attributes.cancelable);
        window.dialog.setCanceledOnTouchOutside(attributes.cancelOnTouchOutside);
        // Runs for every way the dialog closes: cancel, dismiss(...), replacement by a later show,
        // or destruction of the owner activity.
        window.dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // A later show may already have put its own window in the map.
                if (windows.get(activity) == window)
                {
                    windows.remove(activity);
                }

                activity.getApplication().unregisterActivityLifecycleCallbacks(window.lifecycleCallbacks);

                window.lifecycleCallbacks = null;
            }
        });
        window.dialog.show();
        // Makes the dialog a 100 dp square. At density 2.0 the side is 200 px; at 2.625 it is
        // 262.5, which the cast truncates to 262.
        int size = (int) (activity.getResources().getDisplayMetrics().density * 100);
        window.dialog.getWindow().setLayout(size, size);

        // The new window goes into the map before the old one is dismissed. The old window's
        // listener therefore sees a different entry and leaves the new one in place.
        BlackCircleProgressWindow old = windows.put(activity, window);
        if (old != null)
        {
            old.dialog.dismiss();
        }
    }
}
