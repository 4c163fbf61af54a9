/*
 * Opens the security keyboard from a page through keyboard.do?act=show and taps its buttons,
 * checking that each key press answers the same pending request with an event reply. setUpKeyboard
 * registers the keyboard, the default encryptor and an input statistician before creating the
 * page. show() stores the request id, which tap() and the final reply() calls then read, so each
 * test must call show() first. Encrypted values are checked by decrypting them with the client key
 * store's html key. hidden() advances the main looper before asserting that the keyboard has
 * closed.
 */
package com.lanvelix.cbframework.webview.servlet.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.CBKeyboardPopupWindowExt;
import com.lanvelix.cbframework.common.security.CB3Des;
import com.lanvelix.cbframework.common.util.CBConverter;
import com.lanvelix.cbframework.security.CBClientKeyStore;
import com.lanvelix.cbframework.securitykeyboard.CBInputEncryptorManager;
import com.lanvelix.cbframework.securitykeyboard.impl.CBDefaultInputEncryptor;
import com.lanvelix.cbframework.securitykeyboard.impl.CBDefaultSecurityKeyboard;
import com.lanvelix.cbframework.webview.CBJSWebView;
import com.tallara.common.util.InputStatistician;
import com.talvivex.android.tc.slide.web.WebPageTestBase;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** keyboard.do?act=show in CBWebActivity: each key answers the page's request through the bridge. */
public class KeyboardListenerTest extends WebPageTestBase {
	/**
	 * Page the keyboard requests come from, created fresh before each test.
	 */
	private CBJSWebView page;
	/**
	 * Request id of the last show(); every key reply arrives under this id, so several replies
	 * share it.
	 */
	private String id;

	@Before
	public void setUpKeyboard() {
		// as HandShakeCategory.start does
		CBFramework.setSecurityKeyboard(CBDefaultSecurityKeyboard.INSTANCE);
		CBInputEncryptorManager.registEncryptor("default", CBDefaultInputEncryptor.INSTANCE);
		CBFramework.getSecurityKeyboard().setInputStatistician(new InputStatistician());
		page = page();
	}

	/**
	 * Waits up to 5000 ms for the keyboard to show, then takes the application's newest popup
	 * window as its view.
	 */
	private PopupWindow show(String options) throws Exception {
		id = send(page, "client:///keyboard.do?act=show", options);
		assertTrue(waitFor(() -> CBDefaultSecurityKeyboard.INSTANCE.isShowing(), 5000));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Clicks the key with this label and returns the reply to the show request, or null if none
	 * arrives within 1000 ms.
	 */
	private JSONObject tap(PopupWindow popup, String label) throws Exception {
		key(popup.getContentView(), label).performClick();
		return reply(page, id, 1000);
	}

	/**
	 * Searches the view tree depth first for a Button whose text equals label. A Button that does
	 * not match, or a view that is neither a Button nor a ViewGroup, yields null. The first match
	 * in child order wins.
	 */
	private static Button key(View view, String label) {
		if (view instanceof Button) {
			return label.equals(((Button) view).getText().toString()) ? (Button) view : null;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button key = key(((ViewGroup) view).getChildAt(i), label);
			if (key != null) {
				return key;
			}
		}
		return null;
	}

	/**
	 * Reverses the encoding of the value field: Base64 to bytes, then 3DES decryption with the
	 * html encrypt key, read as UTF-8.
	 */
	private static String decrypt(String value) throws Exception {
		return new String(CB3Des.decrypt(CBConverter.base64ToBytes(value),
				CBClientKeyStore.INSTANCE.getEncryptKey("html")), "UTF-8");
	}

	private static void hidden() {
		// Hiding runs through the main looper, so 200 ms of queued work is run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(CBDefaultSecurityKeyboard.INSTANCE.isShowing());
	}

	@Test
	public void digitsDeleteDone() throws Exception {
		// Keys are found by their label, so their layout on the keyboard does not matter here.
		PopupWindow popup = show("{\"random\":true}");
		assertTrue(popup instanceof CBKeyboardPopupWindowExt);
		JSONObject reply = null;
		// split("") gives one string per character, so the six digits are tapped in order; only
		// the last reply is kept.
		for (String digit : "123456".split("")) {
			reply = tap(popup, digit);
		}
		assertEquals("input", reply.getString("event"));
		// With masking on by default, the text holds one * per character, while the value holds
		// the encrypted input.
		assertEquals("******", reply.getString("text"));
		assertEquals("123456", decrypt(reply.getString("value")));
		// Input and delete replies carry continue set to true; the done and cancel replies omit
		// it.
		assertTrue(reply.getBoolean("continue"));
		assertEquals(0, reply.getInt("result"));
		// six digits: 6 × log10(10) = 6, medium
		assertEquals(1, CBFramework.getSecurityKeyboard().getInputStatistician().getStrength());

		// The delete key has an empty label, so tap(popup, "") finds it.
		reply = tap(popup, "");
		assertEquals("delete", reply.getString("event"));
		assertEquals("*****", reply.getString("text"));
		assertEquals("12345", decrypt(reply.getString("value")));
		// Five digits give 5 × log10(10) = 5, below the 6 counted as medium above, so the strength
		// drops to 0.
		assertEquals(0, CBFramework.getSecurityKeyboard().getInputStatistician().getStrength());

		reply = tap(popup, "完成");
		assertEquals("done", reply.getString("event"));
		assertEquals("12345", decrypt(reply.getString("value")));
		assertFalse(reply.has("continue"));
		// done also hides the keyboard.
		hidden();
	}

	@Test
	public void maskedWithoutEncryptorStaysMaskedOnDelete() throws Exception {
		// With the encryptor off the value comes back as plain text, but masking stays on by
		// default.
		PopupWindow popup = show("{\"encryptor\":\"false\"}");
		tap(popup, "7");
		tap(popup, "8");
		JSONObject reply = tap(popup, "");
		// After 7, 8 and a delete, one character remains: the text is * and the plain value is 7.
		assertEquals("*", reply.getString("text"));
		assertEquals("7", reply.getString("value"));
	}

	@Test
	public void maxLengthPlainThenCancel() throws Exception {
		// maxLength 2 caps the input, and mask false shows the text as typed.
		PopupWindow popup = show("{\"maxLength\":2,\"mask\":false,\"encryptor\":\"false\"}");
		tap(popup, "7");
		JSONObject reply = tap(popup, "8");
		assertEquals("78", reply.getString("text"));
		assertEquals("78", reply.getString("value"));
		// A third key past maxLength gets no reply within 300 ms.
		key(popup.getContentView(), "9").performClick();
		assertNull(reply(page, id, 300));

		// a touch outside the keyboard cancels
		popup.getContentView().getRootView()
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		// The cancel reply arrives under the same request id.
		reply = reply(page, id, 1000);
		assertEquals("cancel", reply.getString("event"));
		assertFalse(reply.has("continue"));
		hidden();
	}
}
