/*
 * Candlestick chart view that draws one candle data set and any number of line data sets over a
 * shared viewport. setData copies the line data out of the combined data and then builds a fresh
 * CandleRenderer, which reads that list to create one line renderer per entry. init keeps the
 * touch listener so the view can turn off vertical dragging, report whether the finger is up, and
 * start highlight dragging on request. zoomAndRefresh lets the owning view set the zoom after data
 * is loaded.
 */
package com.talvivex.android.libtc.chart.candle;

import android.content.Context;
import android.graphics.Matrix;

import com.talvivex.android.libtc.R;
import com.talvivex.android.libtc.WebApp;

import java.util.ArrayList;
import java.util.List;

import libs.com.e.b.d.c.BarLineChartBase;
import libs.com.e.b.d.d.YAxis;
import libs.com.e.b.d.dd.CandleData;
import libs.com.e.b.d.dd.LineData;
import libs.com.e.b.d.i.CandleDataProvider;
import libs.com.e.b.d.l.BarLineChartTouchListener;
import libs.com.e.b.d.u.FillFormatter;

public class CandleChart extends BarLineChartBase<CandleCombinedData> implements LineDataListProvider, CandleDataProvider {

    protected FillFormatter fillFormatter;
    private List<LineData> lineDataList = new ArrayList<>();
    private BarLineChartTouchListener touchListener;

    public CandleChart(Context context) {
        super(context);
        viewPortNoPadding = true;
        // Top padding comes from a dimension resource through the shared application, so the
        // application's onCreate must have run before this constructor.
        bgPaddingTop = WebApp.sharedInstance().resFunc().resDimPix(R.dimen.chart_content_padding_top);
    }

    public void enableHighlightDrag() {
        touchListener.customStartHighlightedDrag = true;
    }

    public void zoomAndRefresh(float scaleX, float scaleY, float xValue, float yValue) {
        // The y value is passed negated, and the returned matrix is then applied and offsets
        // recalculated so the content area follows the new zoom.
        Matrix save = mViewPortHandler.zoom(scaleX, scaleY, xValue, -yValue);
        mViewPortHandler.refresh(save, this, false);
        calculateOffsets();
    }

    public boolean isTouchUp() {
        return this.touchListener.isTouchUp;
    }

    @Override
    protected void calcMinMax() {
        super.calcMinMax();
    }

    @Override
    public CandleData getCandleData() {
        return getData().getCandleData();
    }

    public int getCurrentDrawMaxX() {
        // Returns 0 before the first setData, when no renderer exists yet.
        return mRenderer == null ? 0 :
                ((CandleRenderer) mRenderer).getCandleRenderer().getRenderCurrentMaxX();
    }

    public int getCurrentDrawMinX() {
        return mRenderer == null ? 0 :
                ((CandleRenderer) mRenderer).getCandleRenderer().getRenderCurrentMinX();
    }

    @Override
    public FillFormatter getFillFormatter() {
        return this.fillFormatter;
    }

    @Override
    public LineData getLineData() {
        // The list is filled from a HashSet, so which line data comes first is not fixed; with no
        // line data, get(0) throws.
        return lineDataList.get(0);
    }

    @Override
    public List<LineData> getLineDataList() {
        return this.lineDataList;
    }

    @Override
    protected void init() {
        super.init();
        this.fillFormatter = new DefaultFillFormatter();
        this.touchListener = (BarLineChartTouchListener) this.mChartTouchListener;
        this.touchListener.enableDragY = false;
        mAxisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setData(CandleCombinedData data) {
        super.setData(data);
        // The list must be refilled before the renderer is built, because CandleRenderer sizes its
        // line renderers from it.
        lineDataList.clear();
        lineDataList.addAll(data.getLineDataSet());
        mRenderer = new CandleRenderer(this, mAnimator, mViewPortHandler);
        mRenderer.initBuffers();
    }

    @Override
    public void setFillFormatter(FillFormatter formatter) {
        this.fillFormatter = formatter == null ? new DefaultFillFormatter() : formatter;
    }
}
