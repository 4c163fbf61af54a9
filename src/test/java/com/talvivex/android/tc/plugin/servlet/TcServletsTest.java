/*
 * Exercises the tc servlets through the page in CBWebActivity, one servlet action per test. A
 * request is built from a do/act string pair. It is then either awaited with call or posted with
 * send, in which case its answer is fetched later by request id with reply, leaving the test free
 * to act on the UI in between. Several tests depend on state that outlives the activity: the
 * handshake state and bind key held statically in CBFramework, the static listener list of
 * CBMessageCenter, and the requests collected in WXAPIStandIn.SENT.
 */
package com.talvivex.android.tc.plugin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.CBWebViewExt;
import com.lanvelix.cbframework.messagecenter.CBMessageCenter;
import com.lanvelix.cbframework.webview.CBJSWebView;
import com.lanvelix.cbframework.webview.CBUIWebView;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.slide.web.CBWebActivity;
import com.talvivex.android.tc.slide.web.ExtraWebActivity;
import com.talvivex.android.tc.slide.web.ServerPageTestBase;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

/** The tc servlets registered by JsServletFac, called from the page in CBWebActivity. */
public class TcServletsTest extends ServerPageTestBase {
    /**
     * The handshake state is global to CBFramework. This polls it for up to 10000 of waitFor's
     * wait time and reports whether it reached STATE_DONE.
     */
    private static boolean handshakeDone() throws Exception {
        return waitFor(() -> CBFramework.getHandshakeState() == CBConstant.STATE_DONE, 10000);
    }

    /**
     * Replies carry their payload under data, with results under keys such as wdata, success or
     * filePath.
     */
    private static JSONObject data(JSONObject reply) throws Exception {
        return reply.getJSONObject("data");
    }

    @Test
    public void storageKeepsLocalAndMemoryValues() throws Exception {
        CBJSWebView page = page();
        // Both stores get the same key k with different values, so the two reads below show that
        // memory and local values are kept apart.
        send(page, url(R.string.do_storage, R.string.act_storage_memory_set), "{\"key\":\"k\",\"value\":\"m\"}");
        send(page, url(R.string.do_storage, R.string.act_storage_local_set), "{\"key\":\"k\",\"value\":\"l\"}");
        // The local value is stored in localStore under the key with a Js_ prefix, so k becomes
        // Js_k. The test polls because the send is not awaited.
        assertTrue(waitFor(() -> "l".equals(WebApp.sharedInstance().localStore().get("Js_k", "")), 3000));
        assertEquals("l", data(call(page, url(R.string.do_storage, R.string.act_storage_local_get), "{\"key\":\"k\"}")).getString("wdata"));
        assertEquals("m", data(call(page, url(R.string.do_storage, R.string.act_storage_memory_get), "{\"key\":\"k\"}")).getString("wdata"));
    }

    @Test
    public void dialogAnswersTheTappedButtonIndex() throws Exception {
        CBJSWebView page = page();
        // Sent without waiting, so the dialog can be clicked before the answer is read.
        String id = send(page, url(R.string.do_dialog, R.string.act_dialog_alert),
                "{\"title\":\"T\",\"content\":\"C\",\"buttons\":[\"Yes\",\"No\"]}");
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("C", shadowOf(dialog).getMessage().toString());
        // Clicking the negative button, the second one (No), must answer with index 1 as wdata.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("1", data(reply(page, id)).getString("wdata"));
    }

    @Test
    public void keyPassesMenuAndBackToRegisteredPage() throws Exception {
        CBJSWebView page = page();
        // Registration replies with continue true, which keeps the request open so later key
        // presses arrive as further replies to the same id.
        String id = send(page, url(R.string.do_key, R.string.act_webnet_register), null);
        JSONObject registered = reply(page, id);
        assertTrue(registered.getBoolean("continue"));
        String moduleId = data(registered).getString("moduleId");

        // Each key press reaches the page as a reply whose wdata names the key.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals("menu", data(reply(page, id)).getString("wdata"));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("back", data(reply(page, id)).getString("wdata"));

        // Unregister takes the moduleId from the registration reply; after it, a menu press yields
        // no reply within the short wait.
        JSONObject done = call(page, url(R.string.do_key, R.string.act_webnet_unregister), "{\"moduleId\":\"" + moduleId + "\"}");
        assertEquals("done", data(done).getString("success"));
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertNull(reply(page, id, 300));
    }

    @Test
    public void statisticsAnswersTheBindKey() throws Exception {
        // Waits for the handshake and checks that a bind key is set, since the statistic reply
        // must equal it.
        assertTrue(handshakeDone());
        assertNotNull(CBFramework.getBindKey());
        JSONObject reply = call(page(), url(R.string.do_statistics, R.string.act_statistics_statistic), null);
        assertEquals(CBFramework.getBindKey(), data(reply).optString("wdata", null));
    }

    @Test
    public void handshakeAnswersSuccessThenFailure() throws Exception {
        assertTrue(handshakeDone());
        CBJSWebView page = page();
        // envirType 1 selects the normal server base, so CBConstant.URL_BASE then equals
        // url_server_base_normal.
        JSONObject ok = call(page, url(R.string.do_handshake, R.string.act_handshake), "{\"envirType\":\"1\"}");
        assertEquals("success", data(ok).getString("success"));
        assertEquals(activity.getString(R.string.url_server_base_normal), CBConstant.URL_BASE);

        // With the stub server stopped, the handshake answers failure. The finally block restarts
        // the server so later tests still have one.
        stopServer();
        try {
            JSONObject failed = call(page, url(R.string.do_handshake, R.string.act_handshake), "{\"envirType\":\"0\"}");
            assertEquals("failure", data(failed).getString("success"));
        } finally {
            startServer();
        }
    }

    @Test
    public void aClosedWebScreenLeavesNoSessionListener() throws Exception {
        // Reads the private static listener list directly. Building a second CBWebActivity and
        // taking it through destroy must leave the list's size as it was.
        List<?> listeners = ReflectionHelpers.getStaticField(CBMessageCenter.class, "listeners");
        int before = listeners.size();
        Robolectric.buildActivity(CBWebActivity.class).setup().pause().stop().destroy();
        assertEquals(before, listeners.size());
    }

    @Test
    public void navigateLaunchesAnInstalledApp() throws Exception {
        ComponentName partner = new ComponentName("com.example.partner", "com.example.partner.Main");
        // Registers a launcher activity for the package in the shadow package manager, so the
        // servlet finds the app installed.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(partner);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(partner, filter);

        call(page(), url(R.string.do_navigate, R.string.act_navigate_lanvelix),
                "{\"Android_AppId\":\"com.example.partner\",\"Android_DownloadURL\":\"http://127.0.0.1:18080/app\"}");
        // The started intent targets the installed package rather than opening the download URL.
        assertEquals("com.example.partner", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void navigateOpensTheDownloadPageWhenTheAppIsMissing() throws Exception {
        // No app with this id is registered, so the servlet falls back to the download page in
        // ExtraWebActivity.
        call(page(), url(R.string.do_navigate, R.string.act_navigate_lanvelix),
                "{\"Android_AppId\":\"com.example.none\",\"Android_DownloadURL\":\"http://127.0.0.1:18080/app\"}");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExtraWebActivity.class.getName(), opened.getComponent().getClassName());

        // Building the screen from the captured intent shows that the intent carries the title and
        // the download URL.
        ExtraWebActivity web = Robolectric.buildActivity(ExtraWebActivity.class, opened).setup().get();
        assertEquals(activity.getString(R.string.url_lanvelix_app_title), toolbarTitle(web));
        CBWebViewExt frame = web.findViewById(R.id.wv_extra);
        // The web view is the first child of the wv_extra frame.
        CBUIWebView shown = (CBUIWebView) frame.getChildAt(0);
        assertEquals("http://127.0.0.1:18080/app", shadowOf(shown).getLastLoadedUrl());
    }

    @Test
    public void snapshotWritesAPngAndAnswersItsPath() throws Exception {
        JSONObject reply = call(page(), url(R.string.do_snapshot, R.string.act_snapshot_activity), null);
        // The reply's filePath names the written file; its first four bytes must be the PNG
        // signature.
        File png = new File(data(reply).getString("filePath"));
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
    }

    @Test
    public void runtimeShowsTheLockPageOnReturnFromBackground() throws Exception {
        FrameLayout root = activity.findViewById(R.id.root_content);
        // The lock page's name is sent under the key held in prm_runtime_lock_html.
        String lockKey = activity.getString(R.string.prm_runtime_lock_html);
        call(page(), url(R.string.do_runtime, R.string.act_runtime_register_lock), "{\"" + lockKey + "\":\"lock.html\"}");

        // A trip to the background and back shows the lock view. The view is added as a child of
        // root_content and kept as a tag on it under the same resource id.
        controller.pause().stop().restart().resume();
        idle();
        CBWebViewExt lock = (CBWebViewExt) root.getTag(R.string.prm_runtime_lock_html);
        assertNotNull(lock);
        assertEquals(root, lock.getParent());

        // hide_lock clears the tag and detaches the view.
        call(page(), url(R.string.do_runtime, R.string.act_runtime_hide_lock), null);
        assertNull(root.getTag(R.string.prm_runtime_lock_html));
        assertEquals(null, lock.getParent());

        // After unregister, the same background round trip shows no lock.
        call(page(), url(R.string.do_runtime, R.string.act_runtime_unregister_lock), null);
        controller.pause().stop().restart().resume();
        idle();
        assertNull(root.getTag(R.string.prm_runtime_lock_html));
    }

    @Test
    public void shareBuildsAWeChatImageRequest() throws Exception {
        // A real 300 by 300 PNG, so the share can decode it into a thumbnail.
        File image = new File(activity.getFilesDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        send(page(), url(R.string.do_share, R.string.act_share_wx_image),
                "{\"shareType\":\"1\",\"filePath\":\"" + image.getAbsolutePath() + "\"}");
        assertTrue(waitFor(() -> !WXAPIStandIn.SENT.isEmpty(), 3000));

        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIStandIn.SENT.get(0);
        // shareType 1 maps to the timeline scene, and the image object keeps the file's path.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(image.getAbsolutePath(), ((WXImageObject) req.message.mediaObject).imagePath);
        assertTrue(req.message.thumbData.length > 0);
        // The transaction string starts with img.
        assertTrue(req.transaction.startsWith("img"));

        // a file that can't be read (decoded to null, as on a device) goes without a thumbnail
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // SENT is static and still holds the first request, so it is cleared before the second
        // share.
        WXAPIStandIn.SENT.clear();
        send(page(), url(R.string.do_share, R.string.act_share_wx_image),
                "{\"shareType\":\"0\",\"filePath\":\"" + new File(activity.getFilesDir(), "none.png") + "\"}");
        assertTrue(waitFor(() -> !WXAPIStandIn.SENT.isEmpty(), 3000));
        // The path names a file that was never written, so the request goes out with no thumbData.
        assertNull(((SendMessageToWX.Req) WXAPIStandIn.SENT.get(0)).message.thumbData);
    }
}
