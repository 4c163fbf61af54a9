/*
 * Exercises BaseBackActivity and the loading windows of BaseActivity on BackActivity, a minimal
 * subclass that supplies a layout and records back presses. Each test builds and sets up a fresh
 * activity. The tests cover toolbar-up handling, the dialog that AsyncLoading shows while its work
 * runs, ErToolbar's title attribute, and a second BlackCircleProgressWindow replacing the first.
 */
package com.talvivex.android.libtc.slide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvivex.android.libtc.R;
import com.talvivex.android.libtc.slide.view.BlackCircleProgressWindow;
import com.talvivex.android.libtc.slide.view.ErToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class BackActivity extends BaseBackActivity {
        /**
         * Set when back runs, so the test can tell that the home item went through onBackPressed.
         */
        boolean backPressed;

        @Override
        protected int getContentRes() {
            return R.layout.activity_currency_add;
        }

        @Override
        public void onBackPressed() {
            backPressed = true;
            // The super call still runs, so back also finishes the activity, as
            // toolbarUpActsAsBack checks with isFinishing.
            super.onBackPressed();
        }
    }

    @Test
    public void toolbarUpActsAsBack() {
        BackActivity activity = Robolectric.buildActivity(BackActivity.class).setup().get();
        assertNotNull(activity.getSupportActionBar());
        // android.R.id.home is the toolbar's up item, and clicking it must call onBackPressed.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.backPressed);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asyncLoadingShowsWindowUntilDone() throws Exception {
        BackActivity activity = Robolectric.buildActivity(BackActivity.class).setup().get();
        final String[] result = {null};
        // Given true and a message, the task shows a dialog with that text as soon as execute is
        // called.
        new BaseActivity.AsyncLoading<String, Void, String>(activity, true, "Wait") {
            @Override
            protected String doInBackground(String... params) {
                return params[0];
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                result[0] = s;
            }
        }.execute("done");

        // The dialog is checked right after execute returns, before any looper idling.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Wait", ((TextView) dialog.findViewById(R.id.tv)).getText().toString());

        long deadline = System.currentTimeMillis() + 10000;
        // onPostExecute runs on the main looper, so the loop idles it until the result arrives or
        // 10000 ms pass.
        while (result[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("done", result[0]);
        // super.onPostExecute dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void toolbarTakesItsTitleFromTheLayout() {
        BackActivity activity = Robolectric.buildActivity(BackActivity.class).setup().get();
        // The title given as a layout attribute becomes the toolbar's title.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.title, "Rates").build();
        assertEquals("Rates", new ErToolbar(activity, attrs).getTitle().toString());
    }

    @Test
    public void secondLoadingWindowReplacesTheFirst() {
        BackActivity activity = Robolectric.buildActivity(BackActivity.class).setup().get();
        BlackCircleProgressWindow.show(activity);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // The second show replaces the first dialog, and the first is no longer showing once the
        // main looper idles.
        BlackCircleProgressWindow.show(activity);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        // dismiss closes the dialog that is currently showing for this activity, which is the
        // second one.
        BlackCircleProgressWindow.dismiss(activity);
        assertFalse(second.isShowing());
    }
}
