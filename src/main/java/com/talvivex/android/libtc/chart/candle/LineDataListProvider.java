/*
 * Extends LineDataProvider so a chart can expose several line data objects at once.
 */
package com.talvivex.android.libtc.chart.candle;

import java.util.List;

import libs.com.e.b.d.dd.LineData;
import libs.com.e.b.d.i.LineDataProvider;

public interface LineDataListProvider extends LineDataProvider {

    List<LineData> getLineDataList();

}
