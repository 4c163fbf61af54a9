/*
 * Layout that holds a candle chart, a loading indicator and a header panel showing one candle's
 * values. setup() must run first: it gets the vibrator, builds the info panel and finds the
 * loading view, and later calls use all three. setChartData then replaces the chart with a newly
 * configured one, loads the data, zooms so about 40 candles show, and scrolls to the right end;
 * updateChartData reuses that chart for later data. Gestures keep the header current: scrolling
 * shows the rightmost drawn candle, and a long press starts highlight dragging.
 */
package com.talvivex.android.libtc.chart.candle;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvivex.android.libtc.R;
import com.talvivex.android.libtc.chart.ChartGestureAdapter;
import com.talvivex.android.libtc.common.ErLog;

import java.util.List;

import libs.com.e.b.d.d.XAxis;
import libs.com.e.b.d.dd.CandleDataSet;
import libs.com.e.b.d.dd.CandleEntry;
import libs.com.e.b.d.dd.Entry;
import libs.com.e.b.d.l.OnChartGestureListener;
import libs.com.e.b.d.l.OnChartValueSelectedListener;
import libs.com.e.b.d.u.Highlight;
import libs.com.e.b.d.u.Utils;

public class CandleChartView extends RelativeLayout {

    private Vibrator vibrator;

    public CandleChartView(Context context) {
        super(context);
    }

    public CandleChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private CandleChart chart;
    private View loadingView;
    private CandleInfoPanel infoPanel;
    private CandleCombinedData combinedData;
    private int dataCount;

    private void setupChart() {
        CandleChart chart = new CandleChart(getContext());
        chart.setMaxVisibleValueCount(60);
        chart.setExtraLeftOffset(Utils.convertPixelsToDp(2.0f));
        chart.setExtraRightOffset(Utils.convertPixelsToDp(2.0f));
        chart.setAutoScaleMinMaxEnabled(true);
        chart.setDrawGridBackground(false);

        chart.getLegend().setEnabled(false);

        chart.getRendererXAxis().getXAxis().isStickGridLine = true;
        chart.getRendererXAxis().getXAxis().setDrawLabels(false);
        chart.getRendererXAxis().getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        chart.getRendererLeftYAxis().getYAxis().isStickGridLine = true;
        chart.getRendererLeftYAxis().getYAxis().setStartAtZero(false);
        chart.getRendererLeftYAxis().getYAxis().setTextColor(0xFF6E6E6E);
        chart.getRendererLeftYAxis().getYAxis().setDrawAxisLine(false);

        chart.getRendererRightYAxis().getYAxis().setEnabled(false);

        chart.setDescription("");
        chart.setScaleYEnabled(false);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                CandleEntry candleEntry = (CandleEntry) e;
                infoPanel.showEntry(candleEntry);
            }

            @Override
            public void onNothingSelected() {

            }
        });

        chart.setOnChartGestureListener(gestureListener);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.ll_chart_header);
        // Negative margins pull the chart 16dp up under the header and 8dp past the right edge; at
        // density 2.0 these are -32 and -16 pixels.
        lp.topMargin = -(int) (16 * this.getResources().getDisplayMetrics().density);
        lp.rightMargin = -(int) (8 * this.getResources().getDisplayMetrics().density);
        chart.setLayoutParams(lp);
        addView(chart);
        // Keeps the loading indicator above the newly added chart.
        bringChildToFront(loadingView);

        // replace the previous chart instance with the freshly configured one
        removeView(this.chart);
        this.chart = chart;
    }

    private OnChartGestureListener gestureListener = new ChartGestureAdapter() {

        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) {
            // While a value is highlighted, scrolling clears the highlight; otherwise the header
            // follows the rightmost drawn candle, skipping placeholder entries.
            if (chart.valuesToHighlight()) {
                chart.highlightValues(null);
            } else {
                CandleEntry candleEntry = getCurrentXMaxEntry();
                if (!candleEntry.isPlaceHolder) {
                    infoPanel.showEntry(candleEntry);
                }
            }
        }

        @Override
        public void onChartLongPressed(MotionEvent me) {
            // Reacts only while the finger is still down; the pattern waits 0 ms, vibrates for 100
            // ms, and -1 means it does not repeat.
            if (!chart.isTouchUp()) {
                try {
                    if (vibrator != null) {
                        long[] pattern = {0, 100};
                        vibrator.vibrate(pattern, -1);
                    }
                } catch (Exception e) {
                    ErLog.e("No vibrate permission.");
                }
                chart.enableHighlightDrag();
            }
        }
    };

    private CandleEntry getCurrentXMaxEntry() {
        // Looks up the entry at the highest x index the candle renderer last drew, in the first
        // candle data set.
        int xIndex = chart.getCurrentDrawMaxX();
        CandleDataSet dataSet = combinedData
                .getCandleData()
                .getDataSets()
                .get(0);
        return dataSet.getEntryForXIndex(xIndex);
    }

    public CandleCombinedData candleCombinedData() {
        return combinedData;
    }

    public void clean() {
        vibrator = null;
        gestureListener = null;
    }

    public void displayLoading(boolean display) {
        loadingView.setVisibility(display ? VISIBLE : GONE);
    }

    public void moveToRight() {
        // Needs at least two x values; with 100 of them the view moves to x index 98, the same
        // index setChartData shows in the header.
        if (combinedData == null || combinedData.getXValCount() < 2) {
            return;
        }
        final int xVal = combinedData.getXValCount() - 2;
        chart.moveViewToX(xVal);
        chart.postInvalidateDelayed(200);
    }

    public void setChartData(CandleCombinedData candleCombinedData) {
        this.combinedData = candleCombinedData;

        // Requires setup() to have run, since infoPanel and the loading view come from it.
        int lastIndex = combinedData.getXValCount() - 2;
        List<CandleDataSet> sets = combinedData.getCandleData().getDataSets();
        infoPanel.header.setVisibility(VISIBLE);
        infoPanel.showEntry(sets.get(0).getEntryForXIndex(lastIndex));

        dataCount = combinedData.entries.size();

        // show roughly 40 candles at once
        float scale = dataCount / 40f;
        setupChart();

        chart.setData(combinedData);
        // Zoom is applied after setData; with 200 entries the scale is 5.0, leaving about 40
        // candles across the width.
        chart.zoomAndRefresh(scale, 1, 0, 0);

        moveToRight();
        displayLoading(false);

    }

    public void setup() {
        // The vibrator may be null if the service is unavailable, and the long-press handler
        // checks for that.
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        this.infoPanel = new CandleInfoPanel(this);
        loadingView = findViewById(R.id.pb_chart);
        // A no-op click listener makes this layout clickable, so taps on it are consumed here.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    public void updateChartData(CandleCombinedData candleCombinedData) {
        this.combinedData = candleCombinedData;
        chart.setData(combinedData);
        // The zoom factor is the ratio of new to old entry counts, so 200 to 220 entries gives
        // 1.1, and dataCount is then updated for the next call. This requires setChartData to have
        // run, because it creates the chart and sets dataCount.
        float scale = combinedData.entries.size() / (float) dataCount;
        dataCount = combinedData.entries.size();
        chart.zoomAndRefresh(scale, 1, 0, 0);
        moveToRight();
    }
}
