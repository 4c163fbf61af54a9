/*
 * Composite renderer that lets CandleChart draw candles and lines through one DataRenderer. Each
 * call is forwarded to every child in list order, so the candle renderer, added first, is drawn
 * before and therefore under the line renderers.
 */
package com.talvivex.android.libtc.chart.candle;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import libs.com.e.b.d.a.ChartAnimator;
import libs.com.e.b.d.i.BarLineScatterCandleDataProvider;
import libs.com.e.b.d.r.CandleStickChartRenderer;
import libs.com.e.b.d.r.DataRenderer;
import libs.com.e.b.d.r.LineChartRenderer;
import libs.com.e.b.d.u.Highlight;
import libs.com.e.b.d.u.ViewPortHandler;

/**
 * Delegates drawing to one candle renderer and one line renderer per line data set.
 */
public class CandleRenderer extends DataRenderer {

    private CandleStickChartRenderer candleRenderer;
    /**
     * Fixed at construction, so a change in the number of line data needs a new CandleRenderer,
     * which CandleChart.setData creates on every call.
     */
    protected List<DataRenderer> renderers = new ArrayList<>();

    public CandleRenderer(CandleChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        candleRenderer = new CandleStickChartRenderer(chart, animator, viewPortHandler);
        renderers.add(candleRenderer);

        final int size = chart.getLineDataList().size();
        for (int i = 0; i < size; i++) {
            // Index i ties each line renderer to position i of the chart's line data list.
            renderers.add(new LineChartRenderer(chart, i, animator, viewPortHandler));
        }
    }

    /**
     * CandleChart reads the drawn x range from this renderer.
     */
    public CandleStickChartRenderer getCandleRenderer() {
        return candleRenderer;
    }

    @Override
    public void calcXBounds(BarLineScatterCandleDataProvider chart, int xAxisModulus) {
        for (DataRenderer renderer : renderers) {
            // Each child computes its own visible x bounds; the candle renderer's bounds feed
            // getCurrentDrawMinX and getCurrentDrawMaxX.
            renderer.calcXBounds(chart, xAxisModulus);
        }
    }

    @Override
    public void drawData(Canvas c) {
        for (DataRenderer renderer : renderers) {
            renderer.drawData(c);
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        for (DataRenderer renderer : renderers) {
            renderer.drawExtras(c);
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        for (DataRenderer renderer : renderers) {
            renderer.drawHighlighted(c, indices);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        for (DataRenderer renderer : renderers) {
            renderer.drawValues(c);
        }
    }

    @Override
    public void initBuffers() {
        for (DataRenderer renderer : renderers) {
            renderer.initBuffers();
        }
    }
}
