package com.talvivex.android.libtc.slide.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talvivex.android.libtc.slide.view.BlackCircleProgressWindow;

/**
 * Base of the app's screens: the content view comes from getContentRes() and is set in onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getContentRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentRes());
    }

    /**
     * AsyncTask bound to an activity. With showLoading it shows the loading window with msg
     * before the work starts, and dismisses it when the work has finished or been cancelled.
     */
    public static abstract class AsyncLoading<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

        private final Activity activity;
        private final boolean showLoading;
        private final String msg;

        public AsyncLoading(Activity activity) {
            this(activity, false, null);
        }

        public AsyncLoading(Activity activity, boolean showLoading, String msg) {
            this.activity = activity;
            this.showLoading = showLoading;
            this.msg = msg;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showLoading && !activity.isFinishing()) {
                BlackCircleProgressWindow.Attributes attributes = new BlackCircleProgressWindow.Attributes();
                if (msg != null) {
                    attributes.text(msg);
                }
                BlackCircleProgressWindow.show(activity, attributes);
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            dismissLoading();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissLoading();
        }

        private void dismissLoading() {
            if (showLoading) {
                BlackCircleProgressWindow.dismiss(activity);
            }
        }
    }
}
