/*
 * Holds one shared security keyboard, shown in a PopupWindow at the bottom of the host window for
 * either a WebView or an EditText. Each show method records the target and container views, sets
 * how the popup treats outside touches, and then calls showKeyboard. showKeyboard hides the system
 * soft input, opens the popup if it is not already open, and shrinks the container when both would
 * not fit on the screen. It then applies the options and clears the input state. hide marks the
 * keyboard inactive and dismisses it 150 ms later.
 */
package com.lanvelix.cbframework.securitykeyboard.impl;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.common.util.CBDeviceUtil;
import com.lanvelix.cbframework.common.util.CBInvokeLater;
import com.lanvelix.cbframework.common.util.CBSoftInputMethodUtil;
import com.lanvelix.cbframework.securitykeyboard.CBInputEncryptor;
import com.lanvelix.cbframework.securitykeyboard.CBInputEncryptorManager;
import com.lanvelix.cbframework.securitykeyboard.CBInputStatistician;
import com.lanvelix.cbframework.securitykeyboard.CBSecurityKeyboard;
import com.lanvelix.cbframework.securitykeyboard.CBSecurityKeyboardListener;

import org.json.JSONObject;

/**
 * 安全键盘
 */
public enum CBDefaultSecurityKeyboard implements CBSecurityKeyboard {
	INSTANCE;

	/**
	 * A null encryptor means input is not encrypted, which is what isEncrypt reports; applyOptions
	 * picks it from the "encryptor" option.
	 */
	CBInputEncryptor encryptor;

	String value;

	String text;

	boolean maskEnabled;

	int maxLength;
	
	CBInputStatistician inputStatistician;

	CBSecurityKeyboardListener listener;

	CBDefaultSecurityKeyboardView keyboardView;

	View targetView;

	View containerView;

	/**
	 * Layout-param height of the container, recorded before showKeyboard may shrink the container.
	 */
	int savedContainerHeight;

	/**
	 * Popup height is 40% of the screen height, so a 2000 px screen gives 800 px.
	 */
	int popupHeight;

	PopupWindow popupWindow;

	/** 键盘是否激活 */
	volatile boolean keyboardActive;

	/** 是否随机排序 */
	private boolean randomOrder;
	
	private int keyboardType = 0;

	/**
	 * Runs once, on first use of INSTANCE, so the framework application must already be available
	 * by then.
	 */
	CBDefaultSecurityKeyboard() {
		inputStatistician = new CBDefaultInputStatistician();
		Context context = CBFramework.getApplication();
		popupHeight = (int) (CBDeviceUtil.getScreenHeight() * 0.4);
		popupWindow = new PopupWindow(context);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context
				.getResources()));
		// A non-focusable popup leaves input focus with the host window and its target view.
		popupWindow.setFocusable(false);// 不获焦点
		popupWindow.setTouchable(true);// 响应点击事件
		popupWindow.setWidth(CBDeviceUtil.getScreenWidth());
		popupWindow.setHeight(popupHeight);
		DefaultKeyboardListener keyboardListener = new DefaultKeyboardListener(this);
		keyboardView = new CBDefaultSecurityKeyboardView(keyboardListener);
		popupWindow.setContentView(keyboardView);
	}

	@Override
	public void clear() {
		value = "";
		text = "";
		if (encryptor != null)
			encryptor.reset();
		if(inputStatistician != null)
			inputStatistician.reset();
		if(targetView instanceof EditText)
			((EditText) targetView).setText("");
	}

	private void applyOptions(JSONObject options) {
		if (options == null) {
			options = new JSONObject();
		}
		// Null options become an empty object, so every default applies: mask on, maxLength 20,
		// fixed order, keyboard type 0, and no encryptor when the key is absent.
		maskEnabled = options.optBoolean("mask", true);
		maxLength = options.optInt("maxLength", 20);
		randomOrder = options.optBoolean("random", false);
		keyboardView.doRandom(randomOrder);
		keyboardType = options.optInt("keyboardType", 0);
		keyboardView.setKeyboardType(keyboardType);
		encryptor = CBInputEncryptorManager.getEncrypterInstance(options
				.optString("encryptor", null));

	}

	@Override
	public CBInputStatistician getInputStatistician() {
		return inputStatistician;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public String getValue() {
		return value;
	}

	public void hide() {
		// Does nothing when the target is detached from its window or the popup is not showing.
		if (targetView == null || targetView.getWindowToken() == null
				|| popupWindow == null || !popupWindow.isShowing()) {
			return;
		}
		keyboardActive = false;
		// 延迟关闭键盘
		CBInvokeLater.postDelayed(new KeyboardDismissRunnable(this), 150);
	}

	@Override
	public boolean isEncrypt() {
		return (encryptor != null);
	}

	public boolean isShowing() {
		return (popupWindow != null && popupWindow.isShowing());
	}

	private void showKeyboard(JSONObject options) {
		CBSoftInputMethodUtil.hideSoftInputMethod(targetView);
		keyboardActive = true;
		// If the popup is already open, only the options and input state are reset; the container
		// is not resized again and savedContainerHeight keeps its first value.
		if (isShowing()) {
			applyOptions(options);
			clear();
			return;
		}
		View rootView = targetView.getRootView();
		keyboardView.setRootView(rootView);
		popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);

		// 先记下原始高度
		savedContainerHeight = containerView.getLayoutParams().height;
		// Example: screen 2000, popup 800, container 1500; 1500 + 800 > 2000, so the container
		// height becomes 700.
		if (containerView.getHeight() + popupHeight > CBDeviceUtil
				.getScreenHeight()) { // 如果窗口原高度加弹出窗口高度大于屏幕高度，变换窗口大小
			// 窗口高度设置为离上端弹出窗口的一段距离
			containerView.getLayoutParams().height = containerView.getHeight()
					- popupHeight;
			containerView.requestLayout();
		}
		// Only the WebView path sets listener, so the callback is limited to WebView targets.
		if (targetView instanceof WebView)
			listener.onKeyboardPopup();
		// Options are applied after the popup is positioned, and clear then empties the value,
		// text, encryptor and statistics.
		applyOptions(options);
		clear();
	}

	public void setInputStatistician(CBInputStatistician inputStatistician) {
		this.inputStatistician = inputStatistician;
	}

	/**
	 * 显示键盘. 此方法针对webview
	 */
	public void show(WebView webView, CBSecurityKeyboardListener listener,
			JSONObject options) {

		targetView = webView;// 宿主
		containerView = webView;
		this.listener = listener;

		// In WebView mode, outside touches reach the popup and go through OutsideTouchListener.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchInterceptor(new OutsideTouchListener(this));

		showKeyboard(options);
	}

	/**
	 * 显示键盘. 此方法针对editText
	 */
	@Override
	public void show(EditText editText, JSONObject options) {
		// An EditText that is not attached to a window cannot anchor the popup, so nothing is
		// shown.
		if (editText.getWindowToken() == null) {
			return;
		}
		targetView = editText;// 宿主
		// The container is the first child of the root view, which must be a ViewGroup for this
		// cast to succeed.
		containerView = ((ViewGroup) editText.getRootView())
				.getChildAt(0);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchInterceptor(null);

		showKeyboard(options);
	}
}
