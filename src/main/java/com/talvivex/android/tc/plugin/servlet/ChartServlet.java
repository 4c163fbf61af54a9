/*
 * Lets page script place native candlestick charts over the web content and drive them by id.
 * CreateAct inflates a hidden chart into the root FrameLayout, stores a ChartContext under a
 * random UUID and returns that id; the other actions look the context up in mChartMap by the same
 * id. StartAct downloads and decodes the full series from a URL, draws it, and starts the
 * context's daemon Timer. The timer calls the UpdateAct instance every five seconds with a derived
 * refresh URL, and the rows it decodes are appended. DismissAct stops that timer, detaches the
 * view and drops the map entry.
 */
package com.talvivex.android.tc.plugin.servlet;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.chart.candle.CandleChartView;
import com.talvivex.android.libtc.chart.candle.CandleCombinedData;
import com.talvivex.android.libtc.chart.data.ChartDataDecodeAttrs;
import com.talvivex.android.libtc.chart.data.ChartDataFunc;
import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.common.ResFunc;
import com.talvivex.android.libtc.common.ThreadFunc;
import com.talvivex.android.libtc.network.delegate.simple.ErJsonObject;
import com.talvivex.android.libtc.network.task.NetworkTask;
import com.talvivex.android.libtc.slide.view.ViewFunc;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.plugin.JsBaseServlet;
import com.talvivex.android.tc.plugin.action.JsAction;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import libs.com.e.b.d.u.Utils;

import org.json.JSONObject;

//
//	创建K线图.
//
public class ChartServlet extends JsBaseServlet {
	
	/**
	 * The key under which CreateAct returns a chart's id and JS passes it back.
	 */
	private static final String KeyChartId = "chartId";
	
	/**
	 * Chart id to its context; entries are added only by CreateAct and removed only by DismissAct,
	 * while the decode callbacks hold their context only weakly.
	 */
	private Map<String, ChartContext> mChartMap = new HashMap<>();
	
	
	@Override public int doRes() {
		return R.string.do_chart;
	}
	
	/**
	 * UpdateAct has to be listed here because CreateAct fetches it from mActionDict by its key,
	 * and every context's refresh timer drives it.
	 */
	@Override public Class[] doActs() {
		return new Class[] {
				CreateAct.class,
				RelayoutAct.class,
				StartAct.class,
				UpdateAct.class,
				ShowAct.class,
				HideAct.class,
				DismissAct.class
		};
	}
	
	private class CreateAct implements JsAction {
		
		@Override public int keyRes() {
			return R.string.act_chart_create;
		}
		
		/**
		 * Expects left, top, right and bottom in dp. The chart starts as GONE, so script must call
		 * ShowAct to see it and StartAct to fill it.
		 */
		@Override
		public void act(CBServletRequest request, CBTask<JSONObject> task) {
			if (request == null || task == null) {
				ErLog.e("CreateChartView, request or task is null!");
				return;
			}
			
			JSONObject rectObj = request.getData();
			JsChartRect rect = JsChartRect.fromJsonObj(rectObj);
			Activity context = WebApp.sharedInstance().runtimeManager().currentForegroundActivity();
			FrameLayout webRootLayout = ViewFunc.findView(context, R.id.root_content);
			
			CandleChartView chartView = ViewFunc.inflate(context, R.layout.layout_chart);
			chartView.setBackgroundColor(WebApp.sharedInstance().resFunc().resColor(R.color.white));
			
			chartView.setup();
			chartView.setVisibility(View.GONE);
			webRootLayout.addView(chartView);
			
			// Layout runs after addView because the FrameLayout parent gives the view the
			// FrameLayout.LayoutParams that layoutChartView casts to.
			layoutChartView(chartView, rect);
			
			String chartId = UUID.randomUUID().toString();
			
			// The context keeps the action found here under the update key; updateLoop casts it
			// back to UpdateAct, so this key must resolve to that class.
			String updateActKey = WebApp.sharedInstance().resFunc().resString(R.string.act_chart_update);
			JsAction updateAction = mActionDict.get(updateActKey);
			
			ChartContext chartContext = new ChartContext(updateAction);
			chartContext.id = chartId;
			chartContext.view = chartView;
			
			mChartMap.put(chartId, chartContext);
			
			ErLog.d("Create chart view, id: " + chartId);
			
			doJsResult(task, ErJsonObject.simpleObj(KeyChartId, chartId));
		}
		
	}
	
	private class RelayoutAct implements JsAction {
		
		@Override public int keyRes() {
			return R.string.act_chart_relayout;
		}
		
		/**
		 * Takes chartId and the new dp edges from the same object; an unknown id returns without
		 * answering the task.
		 */
		@Override
		public void act(CBServletRequest request, CBTask<JSONObject> task) {
			if (request == null || task == null) {
				ErLog.e("RelayoutChartView, request or task is null!");
				return;
			}
			
			JSONObject obj = request.getData();
			
			ErLog.d("Will relayoutChartView");
			
			ChartContext chartContext = findChartContext(obj);
			if (chartContext == null) {
				return;
			}
			
			CandleChartView chartView = chartContext.view;
			JsChartRect rect = JsChartRect.fromJsonObj(obj);
			
			layoutChartView(chartView, rect);
			
			doJsResult(task, "");
			
			ErLog.d("RelayoutChartView done");
		}
		
	}
	
	/**
	 * Loads the full data for a chart, draws it and starts the periodic refresh. One instance
	 * serves every chart, so each request hands its own chart to the decode callbacks.
	 */
	// Not private, so UpdateAct's super() needs no synthetic constructor: JsBaseServlet.init
	// builds each action through its first declared constructor.
	class StartAct implements JsAction {
		
		@Override public int keyRes() {
			return R.string.act_chart_start;
		}
		
		/**
		 * Reads url from the data and, from its query, the chart type and available, the number of
		 * decimal places shown.
		 */
		@Override
		public void act(CBServletRequest request, CBTask<JSONObject> task) {
			if (request == null || task == null) {
				ErLog.e("StartChartView, request or task is null!");
				return;
			}
			
			JSONObject obj = request.getData();
			String url = obj.optString("url");
			
			ErLog.d("load, " + url);
			
			String chartId = parseChartId(obj);
			ChartContext chartContext = mChartMap.get(chartId);
			if (chartContext != null) {
				
				Map<String, String> urlParams = getParamsIn(url);
				
				String chartType = urlParams.get("type");
				chartContext.setStartUrl(url, chartType);
				
				String available = urlParams.get("available");
				// A missing or non-numeric value throws NumberFormatException,
				// Integer.parseInt(null) included, and leaves the place count unchanged.
				try {
					chartContext.chartDataAttrs.available = Integer.parseInt(available);
				} catch (NumberFormatException e) {
					ErLog.e("有效位数不是整型.");
				}
			}
			
			// start also runs for an unknown id; it returns at once and the task is still
			// answered.
			start(chartId, url);
			
			doJsResult(task, "");
		}
		
		/**
		 * Shared by the first load and by each UpdateAct timer tick, which passes the refresh URL.
		 * The overridable hooks decide whether the base data is reset, whether loading is shown
		 * and how the decoded data reaches the view.
		 */
		public void start(String chartId, String url) {
			ErLog.d("Will startChartView");
			
			ChartContext chartContext = mChartMap.get(chartId);
			if (chartContext == null) {
				return;
			}
			
			// Only weakly held, so once DismissAct drops the context from the map, a decode result
			// still in flight can find it cleared and skip the view.
			final WeakReference<ChartContext> chartContextRef = new WeakReference<ChartContext>(chartContext);
			
			CandleChartView chartView = chartContext.view;
			
			if (enableLoadingState()) {
				chartView.displayLoading(true);
			}
			
			final ChartDataDecodeAttrs chartAttrs = chartContext.chartDataAttrs;
			
			// Adds one zero per decimal place; for example, available 2 gives "##0.00", so
			// 1234.567 prints as 1234.57.
			String pattern = "##0.";
			for (int i = 0 ; i < chartAttrs.available ; i++) {
				pattern += "0";
			}
			
			//设置数字格式.
			Utils.setValueFormat(new DecimalFormat(pattern));
			
			NetworkTask networkTask = new NetworkTask(url) {
				@Override
				protected Closeable handleInputStream(int contentLength, InputStream stream) throws IOException {
					
					// This runs before decoding. A full start drops the base data and decodes with
					// appendAfterBaseKData and removeRedundant on, so its rows become the base that
					// the refreshes append their new rows to.
					beforeDecodeChartData(chartAttrs);
					
					// Forwarding through StartAct.this dispatches to the real instance, so on a
					// refresh UpdateAct's overrides take effect.
					ChartDataFunc.decodeKChartData(stream, chartAttrs, new ChartDataFunc.KChartDataDecodeDelegate() {
						@Override public void kChartDataDecodeDone(CandleCombinedData data) {
							StartAct.this.kChartDataDecodeDone(chartAttrs, chartContextRef, data);
						}
						
						@Override public void kChartDataDecodeError(String errMsg) {
							StartAct.this.kChartDataDecodeError(errMsg);
						}
					}); //解码K线数据.
					
					return stream;
				}
			};
			WebApp.sharedInstance().networkClient().execute(networkTask);
			
			ErLog.d("StartChartView done");
		}
		
		/**
		 * Turns append and removeRedundant back on after each decode. It then posts the data to
		 * the main thread, because Android views may only be changed there; null data is only
		 * logged.
		 */
		public void kChartDataDecodeDone(ChartDataDecodeAttrs chartAttrs,
				final WeakReference<ChartContext> chartContextRef, final CandleCombinedData data) {
			whetherEnableChartDataAppend(chartAttrs, true);
			
			if (data != null) {
				ErLog.d("Parse chart data done.");
				
				ThreadFunc.postToMainThread(new Runnable() {
					@Override public void run() {
						updateChartData(chartContextRef, data);
					}
				});
			}
			else {
				ErLog.w("Parse chart data done, but data is null.");
			}
		}
		
		public void kChartDataDecodeError(String errMsg) {
			ErLog.e("Parse chart data error: " + errMsg);
		}
		
		/**
		 * A full load clears baseKData, so this decode becomes the new base instead of being
		 * appended to rows from an earlier start.
		 */
		protected void beforeDecodeChartData(ChartDataDecodeAttrs chartAttrs) {
			whetherEnableChartDataAppend(chartAttrs, true);
			chartAttrs.baseKData = null;
		}
		
		/**
		 * setChartData replaces the whole series, then updateLoop restarts the timer, so each
		 * successful start resets the five-second schedule.
		 */
		protected void updateChartData(WeakReference<ChartContext> chartContextRef, CandleCombinedData data) {
			if (chartContextRef.get() != null) {
				ChartContext chartContext = chartContextRef.get();
				chartContext.view.setChartData(data);
				chartContext.updateLoop();
			}
		}
		
		/**
		 * chartAttrs are those of the chart the request was started for.
		 */
		protected void whetherEnableChartDataAppend(ChartDataDecodeAttrs chartAttrs, boolean enable) {
			chartAttrs.appendAfterBaseKData = enable;
			chartAttrs.removeRedundant = enable;
		}
		
		/**
		 * A full load shows the loading state; UpdateAct turns it off so the periodic refreshes
		 * draw without it.
		 */
		protected boolean enableLoadingState() {
			return true;
		}
		
	}
	
	/**
	 * Same flow as StartAct, but it keeps the base data so each refresh appends to it, draws with
	 * updateChartData and leaves the running timer alone. The inherited act also lets script
	 * trigger a refresh directly.
	 */
	private class UpdateAct extends StartAct {
		
		@Override public int keyRes() {
			return R.string.act_chart_update;
		}
		
		@Override protected void updateChartData(WeakReference<ChartContext> chartContextRef, CandleCombinedData data) {
			if (chartContextRef.get() != null) {
				chartContextRef.get().view.updateChartData(data);
			}
		}
		
		/**
		 * Left empty so the base data from the last decode stays for the append.
		 */
		@Override protected void beforeDecodeChartData(ChartDataDecodeAttrs chartAttrs) {
		
		}
		
		@Override protected boolean enableLoadingState() {
			return false;
		}
		
	}
	
	private class ShowAct implements JsAction {
		
		@Override public int keyRes() {
			return R.string.act_chart_show;
		}
		
		/**
		 * Makes the chart visible; an unknown id returns without answering the task.
		 */
		@Override
		public void act(CBServletRequest request, CBTask<JSONObject> task) {
			if (request == null || task == null) {
				ErLog.e("ShowChartView, rectObj or task is null!");
				return;
			}
			
			JSONObject obj = request.getData();
			
			ErLog.d("Will showChartView");
			
			ChartContext chartContext = findChartContext(obj);
			if (chartContext != null) {
				chartContext.view.setVisibility(View.VISIBLE);
			}
			else {
				return;
			}
			
			doJsResult(task, "");
			
			ErLog.d("ShowChartView done");
		}
		
	}
	
	private class HideAct implements JsAction {
		
		@Override public int keyRes() {
			return R.string.act_chart_hide;
		}
		
		/**
		 * GONE takes the chart out of the root layout's space as well as hiding it; an unknown id
		 * leaves the task unanswered.
		 */
		@Override
		public synchronized void act(CBServletRequest request, CBTask<JSONObject> task) {
			if (request == null || task == null) {
				ErLog.e("HideChartView, request or task is null!");
				return;
			}
			
			JSONObject obj = request.getData();
			
			ErLog.d("Will hideChartView ");
			
			ChartContext chartContext = findChartContext(obj);
			if (chartContext != null) {
				chartContext.view.setVisibility(View.GONE);
			}
			else {
				return;
			}
			
			doJsResult(task, "");
			
			ErLog.d("HideChartView done");
		}
		
	}
	
	private class DismissAct implements JsAction {
		
		@Override public int keyRes() {
			return R.string.act_chart_dismiss;
		}
		
		/**
		 * clean runs before the map entry is removed, stopping the timer and detaching the view;
		 * afterwards no action finds the id.
		 */
		@Override
		public void act(CBServletRequest request, CBTask<JSONObject> task) {
			if (request == null || task == null) {
				ErLog.e("DismissChartView, request or task is null!");
				return;
			}
			
			ErLog.d("Will dismissChartView");
			
			JSONObject obj = request.getData();
			
			ChartContext chartContext = findChartContext(obj);
			if (chartContext != null) {
				chartContext.clean();
				
				mChartMap.remove(parseChartId(obj));
			}
			else {
				return;
			}
			
			doJsResult(task, "");
			
			ErLog.d("DismissChartView done");
		}
		
	}
	
	/**
	 * Null data and an unknown id both give null. A missing chartId is read as the empty string
	 * and is then looked up like any other id.
	 */
	private ChartContext findChartContext(JSONObject obj) {
		ChartContext chartContext = null;
		
		if (obj != null) {
			String chartId = parseChartId(obj);
			if (!mChartMap.containsKey(chartId)) {
				ErLog.e("Not find chart view, id: " + chartId);
				return chartContext;
			}
			else {
				chartContext = mChartMap.get(chartId);
			}
		}
		
		return chartContext;
	}
	
	private String parseChartId(JSONObject obj) {
		return obj == null ? "" : obj.optString(KeyChartId);
	}
	
	/**
	 * Edges become margins from the parent's top-left corner plus a size; left 10 and right 110
	 * give a width of px(110) minus px(10).
	 */
	private void layoutChartView(CandleChartView chartView, JsChartRect rect) {
		if (chartView == null || rect == null) {
			return;
		}
		
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) chartView.getLayoutParams();
		layoutParams.leftMargin = rect.left;
		layoutParams.topMargin = rect.top;
		layoutParams.width = rect.width();
		layoutParams.height = rect.height();
		chartView.setLayoutParams(layoutParams);
	}
	
	private static class JsChartRect {
		
		int left;
		int right;
		int top;
		int bottom;
		
		/**
		 * Each value is cut to whole dp by the int cast before conversion, so 10.8 becomes 10; a
		 * missing key yields NaN, which casts to 0, and null data leaves every edge 0.
		 */
		static JsChartRect fromJsonObj(JSONObject obj) {
			JsChartRect rect = new JsChartRect();
			if (obj != null) {
				ResFunc resFunc = WebApp.sharedInstance().resFunc();
				rect.left = (int) resFunc.covertDpToPixel((int) obj.optDouble("left"));
				rect.right = (int) resFunc.covertDpToPixel((int) obj.optDouble("right"));
				rect.top = (int) resFunc.covertDpToPixel((int) obj.optDouble("top"));
				rect.bottom = (int) resFunc.covertDpToPixel((int) obj.optDouble("bottom"));
			}
			return rect;
		}
		
		int width() {
			return right - left;
		}
		
		int height() {
			return bottom - top;
		}
		
	}
	
	/**
	 * For "h/p?type=1&available=2" this gives {type=1, available=2}. Only the text between the
	 * first and second '?' is read, and no value is URL-decoded. A pair with no '=' or with more
	 * than one is skipped, and so is "a=", because split drops the trailing empty part.
	 */
	private static Map<String, String> getParamsIn(String chartLink) {
		Map<String, String> result = new HashMap<>();
		if (!TextUtils.isEmpty(chartLink)) {
			String[] params = chartLink.split("\\?");
			if (params.length >= 2) {
				String[] kv = params[1].split("&");
				for (String s : kv) {
					String[] pair = s.split("=");
					if (pair.length == 2) {
						result.put(pair[0].trim(), pair[1].trim());
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Per-chart state: the view, its decode attributes, which persist across starts and refreshes,
	 * and the refresh timer with its URL.
	 */
	private static class ChartContext {
		
		static final String SymbolStart = "getGZipRateRange"; //网络请求中，区分启动和城下的标志字符.
		static final String SymbolUpdate = "getLastRateRange";
		
		/**
		 * Milliseconds, used both as the first delay and as the period.
		 */
		final int UpdateInterval = 5 * 1000;
		private Timer mUpdateTimer;
		private String mUpdateUrl;
		
		private JsAction mUpdateJsAction;
		
		String id;
		
		CandleChartView view;
		ChartDataDecodeAttrs chartDataAttrs;
		
		/**
		 * Built once, on first use of the class, from a resource array whose entries are split at
		 * the first '|' into code and name, so "a|b|c" maps "a" to "b|c".
		 */
		private static Map<String, String> mChartTypeDict = new HashMap<String, String>() {
			{
				String[] typePairs = WebApp.sharedInstance().resFunc().resources().getStringArray(R.array.array_chart_type);
				for (String s : typePairs) {
					String[] kv = s.split("\\|", 2);
					put(kv[0], kv[1]);
				}
			}
		};
		
		/**
		 * Average-line colours come from resources, and appending is on from the start.
		 */
		public ChartContext(JsAction updateJsAction) {
			ResFunc resFunc = WebApp.sharedInstance().resFunc();
			
			chartDataAttrs = new ChartDataDecodeAttrs(WebApp.sharedInstance());
			chartDataAttrs.averageLine5Color = resFunc.resColor(R.color.chart_average_line_5);
			chartDataAttrs.averageLine10Color = resFunc.resColor(R.color.chart_average_line_10);
			chartDataAttrs.averageLine20Color = resFunc.resColor(R.color.chart_average_line_20);
			chartDataAttrs.appendAfterBaseKData = true;
			chartDataAttrs.removeRedundant = true;
			
			mUpdateJsAction = updateJsAction;
		}
		
		/**
		 * The refresh URL is the start URL with every start symbol replaced by the update symbol;
		 * if the URL holds none, both are equal. An empty type becomes "-1", and a type missing
		 * from the dictionary leaves typeName null.
		 */
		void setStartUrl(String startUrl, String chartType) {
			if (!TextUtils.isEmpty(startUrl)) {
				mUpdateUrl = startUrl.replace(SymbolStart, SymbolUpdate);
				
				if (TextUtils.isEmpty(chartType)) {
					chartType = "-1";
				}
				
				chartDataAttrs.typeCode = chartType;
				chartDataAttrs.typeName = mChartTypeDict.get(chartType);
			}
		}
		
		/**
		 * Without a refresh URL, as when StartAct never found this context, no timer starts. Any
		 * earlier timer is stopped first so repeated starts never stack timers.
		 */
		void updateLoop() {
			if (TextUtils.isEmpty(mUpdateUrl)) {
				return;
			}
			
			stopUpdate();
			
			TimerTask updateTask = new TimerTask() {
				@Override public void run() {
					// Timer ticks run on the timer's thread, so the refresh is posted to the main
					// thread, where StartAct's flow touches the view.
					ThreadFunc.postToMainThread(new Runnable() {
						@Override public void run() {
							if (mUpdateJsAction != null) {
								UpdateAct updateAct = (UpdateAct) mUpdateJsAction;
								updateAct.start(id, mUpdateUrl);
							}
						}
					});
				}
			};
			// A daemon thread named after the URL, so it does not keep the process alive.
			Timer newTimer = new Timer(mUpdateUrl, true);
			newTimer.schedule(updateTask, UpdateInterval, UpdateInterval);
			mUpdateTimer = newTimer;
		}
		
		void stopUpdate() {
			if (mUpdateTimer != null) {
				mUpdateTimer.cancel();
				mUpdateTimer.purge();
			}
		}
		
		/**
		 * The update action is cleared first, so a tick already posted to the main thread finds
		 * null and does nothing.
		 */
		void clean() {
			mUpdateJsAction = null;
			
			stopUpdate();
			
			CandleChartView chartView = view;
			FrameLayout webRootLayout = (FrameLayout) chartView.getParent();
			// A view already detached has no parent and is only cleaned.
			if (webRootLayout != null) {
				webRootLayout.removeView(chartView);
			}
			chartView.clean();
		}
		
	}
	
}
