package com.lanvelix.cbframework.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.common.exception.CBException;
import com.lanvelix.cbframework.common.exception.CBInvalidTypeException;
import com.lanvelix.cbframework.common.util.CBStringUtil;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.templatemanager.CBTemplateManager;

import java.io.File;
import java.io.IOException;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地html用CBJSWebView加载 网络资源从CBUIWebView加载
 */
public class CBWebView extends FrameLayout implements CBWebViewListener, View.OnKeyListener {
	/**
	 * The stack order matches the order children were added. The two counters track how many views
	 * of each kind are on the stack and are decremented on pop.
	 */
	private Stack<CBBaseWebView> viewStack = new Stack<CBBaseWebView>();
	private int jsViewCount;
	private CBWebViewListener listener;
	private CBWebviewKeyboardListener keyboardListener;
	private int uiViewCount;
	
	/**
	 * @param context
	 */
	public CBWebView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public CBWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CBWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private CBBaseWebView createView(String url) throws CBException {
		CBBaseWebView view;
		switch (getUrlType(url)) {
		case 1:
		case 2:
			if (this.uiViewCount >= 3) {
				throw new CBException("MPWB022");
			}
			view = new CBUIWebView(getContext());
			view.setWebviewListener(this);
			addView(view);
			this.viewStack.push(view);
			this.uiViewCount += 1;
			break;
		case 3:
			if (this.jsViewCount >= 3) {
				throw new CBException("MPWB023");
			}

			String realURL = CBConstant.PATH_RELEASE;
			/**
			 * mnt/sdcard/ 解决文件路径
			 */
			if (realURL.startsWith("/")) {
				realURL = "file://" + realURL;
			}
			view = new CBJSWebView(getContext(), realURL, "text/html", "UTF-8", null);
			view.setWebviewListener(this);
			addView(view);
			this.viewStack.push(view);
			this.jsViewCount += 1;
			break;
		default:
			throw new CBInvalidTypeException("MPWB022");

		}
		return view;
	}
	private void init(Context context) {
		
	}
	/**
	 * 将参数设置到webview
	 * 
	 * @param view
	 * @param url
	 * @param param
	 * @param create
	 * @throws CBException
	 */
	private void loadDispatch(CBBaseWebView view, String url, JSONObject param, boolean create) throws CBException {
		CBJSWebView jsWebView;
		switch (getUrlType(url)) {
		case 1:
		case 2:
			// The view passed in must match the URL kind, so calling loadUrl with a local page
			// while a CBUIWebView is on top throws MPWB023.
			if (!(view instanceof CBUIWebView)) {
				throw new CBException("MPWB023");
			}
			view.loadUrl(url);
			break;
		case 3:
			if (!(view instanceof CBJSWebView)) {
				throw new CBException("MPWB023");
			}

			// For a new view, the relative URL is resolved from the nearest CBJSWebView below it
			// on the stack; the search starts at size-2 to skip the view just pushed. For an
			// existing view, the URL is resolved from that view's own base URL. With no earlier
			// local view, the URL is used unchanged.
			if (create) {
				jsWebView = null;
				int size = this.viewStack.size() - 2;
				while (size >= 0) {
					CBBaseWebView baseView = this.viewStack.get(size);
					if ((baseView instanceof CBJSWebView)) {
						jsWebView = (CBJSWebView) baseView;
						break;
					}
					size--;
				}

			} else {
				jsWebView = (CBJSWebView) view;
			}
			if (param != null) {
				try {
					// The caller's param object is modified to carry the URL as given, before it
					// is resolved.
					param.put("__url__", url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			/**
			 * 全路径 ../../../onconsole url: compose/open_msg_list.html
			 */
			if (jsWebView != null) {
				String filePath = jsWebView.getBaseURL() + url;
				try {
					// 将所有的..定位全路径; 以"/"为根, 结果总是"/file:"开头, 与工作目录无关
					filePath = new File("/" + filePath).getCanonicalPath();
				} catch (IOException e) {
					CBLogger.d(e.toString());
				}
				// 去掉 /file: 和 CBConstant.PATH_RELEASE 前缀
				// url: compose/open_msg_list.html
				url = filePath.substring(CBConstant.PATH_RELEASE.length() + 6);
			}

			// The cast holds because the instanceof check above rejected any other view type. The
			// template goes into the view passed in, not the one used for resolving.
			CBTemplateManager.getTemplateByUrl(url, new TemplateLoadListener(this, (CBJSWebView) view, param));
			break;
		default:
			throw new CBInvalidTypeException("MPWB023");

		}

	}

	/**
	 * 对于WEBVIEW传入的URL进行分类
	 * 
	 * @param url
	 * @return
	 * @throws CBInvalidTypeException
	 */
	private int getUrlType(String url) throws CBInvalidTypeException {
		if (CBStringUtil.isEmpty(url)) {
			throw new CBInvalidTypeException("MPWB022");
		}
		// 加载网络文件
		else if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www.")) {
			return 1;
		} else if (url.startsWith("https://")) {
			return 2;
		}
		return 3;
	}

	/**
	 * Scripts go only to a CBJSWebView on top; a CBUIWebView on top, or an empty stack, ignores
	 * them.
	 */
	public void dojs(String script) {
		if (this.viewStack.size() > 0) {
			CBBaseWebView topView = this.viewStack.peek();
			if ((topView instanceof CBJSWebView)) {
				((CBJSWebView) topView).getJsBridge().doJs(script);
			}
		}
	}

	public CBWebviewKeyboardListener getCbWebviewKeyboardListener() {
		return this.keyboardListener;
	}

	public void goBack() {
		if (this.viewStack.size() > 0) {
			this.viewStack.peek().goBack();
		}

	}

	/**
	 * Reuses the top view when one exists; only a call on an empty stack creates a view. Either
	 * way create is false, so a relative URL resolves from that view's own base.
	 */
	public void loadUrl(String url, JSONObject params) throws CBException {
		if (this.viewStack.size() > 0) {
			CBBaseWebView wv = this.viewStack.peek();
			loadDispatch(wv, url, params, false);
		} else {
			CBBaseWebView wv = createView(url);
			loadDispatch(wv, url, params, false);

		}

	}

	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		if (this.listener != null) {
			this.listener.onConsoleMessage(message, lineNumber, sourceID);
		}

	}

	public void onGoBack() {
		// The bottom view is never popped here; going back from it is reported to the outer
		// listener instead.
		if (this.viewStack.size() > 1) {
			CBBaseWebView baseWebview = this.viewStack.pop();
			removeView(baseWebview);

			if ((baseWebview instanceof CBUIWebView)) {
				this.uiViewCount -= 1;
			} else if ((baseWebview instanceof CBJSWebView)) {
				this.jsViewCount -= 1;
			}
		} else if (this.listener != null) {
			this.listener.onGoBack();
		}

	}

	/**
	 * Returning false leaves every key event unconsumed.
	 */
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		return false;
	}

	public void onSetTitle(String title) {
		if (this.listener != null) {
			this.listener.onSetTitle(title);
		}

	}

	/**
	 * Always pushes a new view, even when one of the same kind is on top, so each call counts
	 * toward the limit of three.
	 */
	public CBBaseWebView openUrl(String url, JSONObject param) throws CBException {
		CBBaseWebView view = createView(url);
		loadDispatch(view, url, param, true);
		return view;

	}

	public void reload() {
		if (this.viewStack.size() > 0) {
			this.viewStack.peek().reload();
		}
	}

	public void setCBWebviewKeyboardListener(CBWebviewKeyboardListener keyboardListener) {
		this.keyboardListener = keyboardListener;
	}

	public void setWebViewListener(CBWebViewListener listener) {
		this.listener = listener;
	}
}
