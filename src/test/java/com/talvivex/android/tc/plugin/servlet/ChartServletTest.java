/*
 * Drives the chart.do actions from the page in CBWebActivity and checks the CandleChartView they
 * produce. Create places a hidden view at the given box, and start loads K-line rows from the stub
 * server's rate range. Show and hide toggle the view's visibility, a periodic refresh appends the
 * newest row, and dismiss removes the view and forgets its id. Each test begins with create, which
 * hands out the chartId that every later call must name, so relayout, start, show, hide and
 * dismiss only work after it.
 */
package com.talvivex.android.tc.plugin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvelix.cbframework.webview.CBJSWebView;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.chart.candle.CandleChart;
import com.talvivex.android.libtc.chart.candle.CandleChartView;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.slide.web.ServerPageTestBase;

import libs.com.e.b.d.dd.CandleDataSet;
import libs.com.e.b.d.dd.CandleEntry;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

/** The page's chart.do jobs in CBWebActivity, with K-line data from the stub server. */
public class ChartServletTest extends ServerPageTestBase {

    /**
     * The stub server's rate endpoint: tests choose a series with the type query parameter, where
     * 1 and 2 return rows and 3 returns a 404.
     */
    private static final String RATES = "http://127.0.0.1:" + StubServer.HTTP_PORT + "/chart/getGZipRateRange";

    /**
     * Posts without waiting and returns the request id, which callers pass to reply when they need
     * the answer.
     */
    private String chartCall(int actRes, String data) throws Exception {
        return send(page(), url(R.string.do_chart, actRes), data);
    }

    /**
     * Takes the last child of root_content as the new chart, so it relies on create appending its
     * view. The id comes back through chartId[0] because the return value is already the view.
     */
    private CandleChartView create(String[] chartId) throws Exception {
        JSONObject created = call(page(), url(R.string.do_chart, R.string.act_chart_create),
                "{\"left\":10,\"top\":20,\"right\":310,\"bottom\":220}");
        chartId[0] = created.getJSONObject("data").getString("chartId");
        FrameLayout root = activity.findViewById(R.id.root_content);
        return (CandleChartView) root.getChildAt(root.getChildCount() - 1);
    }

    /**
     * Converts dp to pixels with the app's resource helper and truncates to int; the margin and
     * size assertions compare against these values.
     */
    private static int px(int dp) {
        return (int) WebApp.sharedInstance().resFunc().covertDpToPixel(dp);
    }

    /**
     * Reads only the first candle data set. The row count includes a place holder at each end, so
     * with 24 rows the real data sits at indexes 1 to 24.
     */
    private static CandleEntry candle(CandleChartView view, int xIndex) {
        return ((CandleDataSet) view.candleCombinedData().getCandleData().getDataSets().get(0)).getEntryForXIndex(xIndex);
    }

    /**
     * Compares the four prices within 1e-5, so float rounding of the parsed rates does not fail
     * the check.
     */
    private static void assertCandle(CandleEntry e, float open, float close, float low, float high) {
        assertEquals(open, e.getOpen(), 1e-5f);
        assertEquals(close, e.getClose(), 1e-5f);
        assertEquals(low, e.getLow(), 1e-5f);
        assertEquals(high, e.getHigh(), 1e-5f);
    }

    @Test
    public void chartLoadsRefreshesAndIsDismissed() throws Exception {
        String[] id = new String[1];
        CandleChartView view = create(id);
        String chart = "{\"chartId\":\"" + id[0] + "\"";
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Create asked for left 10 and right 310, so the view starts hidden with a left margin of
        // px(10) and a width of px(310) - px(10).
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(px(10), lp.leftMargin);
        assertEquals(px(310) - px(10), lp.width);

        // Relayout to a box of 0, 0, 200, 100, so the height becomes px(100).
        reply(page(), chartCall(R.string.act_chart_relayout, chart + ",\"left\":0,\"top\":0,\"right\":200,\"bottom\":100}"));
        assertEquals(px(100), ((FrameLayout.LayoutParams) view.getLayoutParams()).height);

        reply(page(), chartCall(R.string.act_chart_start, chart + ",\"url\":\"" + RATES + "?type=1&available=4\"}"));
        // The rows load off the calling thread, so the test polls until candleCombinedData is set.
        assertTrue(waitFor(() -> view.candleCombinedData() != null, 10000));
        // 24 rows of type 1 between two place holders; the first and last rows of the file's range
        assertEquals(26, view.candleCombinedData().getXValCount());
        assertCandle(candle(view, 1), 7.1120f, 7.1107f, 7.1105f, 7.1130f);
        CandleEntry last = candle(view, 24);
        assertCandle(last, 7.1057f, 7.1071f, 7.1056f, 7.1082f);
        assertEquals(7.1032f, last.ma5, 1e-5f);
        // getData holds the row's time label. The text views below show the pair name, the last
        // close and the last MA5 value.
        assertEquals("2024-06-04 08:00:00", last.getData());
        assertEquals("USD/CNY", ((TextView) view.findViewById(R.id.tv_chart_type)).getText().toString());
        assertEquals("7.1071", ((TextView) view.findViewById(R.id.tv_chart_close)).getText().toString());
        assertEquals("7.1032", ((TextView) view.findViewById(R.id.tv_chart_ma5)).getText().toString());

        // Show and hide act on the same view without reloading its data.
        reply(page(), chartCall(R.string.act_chart_show, chart + "}"));
        assertEquals(View.VISIBLE, view.getVisibility());
        reply(page(), chartCall(R.string.act_chart_hide, chart + "}"));
        assertEquals(View.GONE, view.getVisibility());

        // the 5 s refresh adds the newest row only, once
        assertTrue(waitFor(() -> view.candleCombinedData().getXValCount() == 27, 12000));
        // The refreshed row lands at index 25, right after the old last row, and opens at 7.1071,
        // the previous close.
        assertCandle(candle(view, 25), 7.1071f, 7.1084f, 7.1056f, 7.1096f);

        reply(page(), chartCall(R.string.act_chart_dismiss, chart + "}"));
        // Dismiss detaches the view from its parent.
        assertNull(view.getParent());
        // the id is gone: show no longer answers
        assertNull(reply(page(), chartCall(R.string.act_chart_show, chart + "}"), 300));
    }

    @Test
    public void twoChartsStartedTogetherEachGetTheirOwnData() throws Exception {
        String[] a = new String[1];
        String[] b = new String[1];
        CandleChartView usd = create(a);
        CandleChartView eur = create(b);
        // Both starts go out before either answer is read, so the two loads overlap; the type
        // labels prove that neither view got the other's series.
        chartCall(R.string.act_chart_start, "{\"chartId\":\"" + a[0] + "\",\"url\":\"" + RATES + "?type=1&available=4\"}");
        chartCall(R.string.act_chart_start, "{\"chartId\":\"" + b[0] + "\",\"url\":\"" + RATES + "?type=2&available=4\"}");
        assertTrue(waitFor(() -> usd.candleCombinedData() != null && eur.candleCombinedData() != null, 10000));
        assertEquals("USD/CNY", ((TextView) usd.findViewById(R.id.tv_chart_type)).getText().toString());
        assertEquals("EUR/USD", ((TextView) eur.findViewById(R.id.tv_chart_type)).getText().toString());
        assertEquals(26, usd.candleCombinedData().getXValCount());
    }

    @Test
    public void serverErrorLeavesNoChartAndThePageWorking() throws Exception {
        String[] id = new String[1];
        CandleChartView view = create(id);
        String chart = "{\"chartId\":\"" + id[0] + "\"";
        // no data for type 3: the server answers 404
        reply(page(), chartCall(R.string.act_chart_start, chart + ",\"url\":\"" + RATES + "?type=3&available=4\"}"));
        // The condition never holds, so this only lets 1500 of wait time pass while the failed
        // load settles; the result is ignored.
        waitFor(() -> false, 1500);
        assertNull(view.candleCombinedData());
        // A failed load adds no CandleChart child to the view.
        for (int i = 0; i < view.getChildCount(); i++) {
            assertTrue(!(view.getChildAt(i) instanceof CandleChart));
        }
        // The chart id stays registered after the error, so show still answers and takes effect.
        reply(page(), chartCall(R.string.act_chart_show, chart + "}"));
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
