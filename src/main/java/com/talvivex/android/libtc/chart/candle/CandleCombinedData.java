/*
 * Chart data that merges one candle data object and a set of line data objects into a single list
 * of data sets for the candle chart. Each setter appends the added data sets and calls init() so
 * the combined totals are recomputed, and notifyDataChanged forwards to the parts first. The
 * entries list holds the source items, and the view uses their count for zooming.
 */
package com.talvivex.android.libtc.chart.candle;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.talvivex.android.libtc.chart.data.KLineItem;

import libs.com.e.b.d.dd.BarLineScatterCandleData;
import libs.com.e.b.d.dd.BarLineScatterCandleDataSet;
import libs.com.e.b.d.dd.CandleData;
import libs.com.e.b.d.dd.LineData;

public class CandleCombinedData extends BarLineScatterCandleData<BarLineScatterCandleDataSet<?>> {

    private CandleData candleData;
    private Set<LineData> lineDataSets = new HashSet<>();
    public List<KLineItem> entries;

    public CandleCombinedData() {
        super();
    }

    public CandleCombinedData(List<String> xVals) {
        super(xVals);
    }

    public CandleCombinedData(String[] xVals) {
        super(xVals);
    }

    public void addLineData(Set<LineData> lineData) {
        // Null input is ignored, and line data already in the set is not added to it a second
        // time.
        if (lineData != null) {
            this.lineDataSets.addAll(lineData);

            for (LineData data : lineData) {
                mDataSets.addAll(data.getDataSets());
            }

            init();
        }
    }

    @Override
    public void calcMinMax(int start, int end) {
        super.calcMinMax(start, end);
    }

    public CandleData getCandleData() {
        return candleData;
    }

    public Set<LineData> getLineDataSet() {
        return this.lineDataSets;
    }

    /**
     * Forwards the call, to the candle data if set and to each line data, then recomputes the
     * combined totals.
     */
    @Override
    public void notifyDataChanged() {
        if (this.candleData != null) {
            this.candleData.notifyDataChanged();
        }
        for (LineData lineData : lineDataSets) {
            lineData.notifyDataChanged();
        }
        super.notifyDataChanged();
    }

    public void setCandleData(CandleData candleData) {
        this.candleData = candleData;
        // candleData must be non-null, because its data sets are read straight away.
        this.mDataSets.addAll(this.candleData.getDataSets());
        init();
    }
}
