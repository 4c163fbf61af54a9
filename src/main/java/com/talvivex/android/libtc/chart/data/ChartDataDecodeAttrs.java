/*
 * Holds the options and shared state for one decode of K-line chart data. These are the candle,
 * shadow and average-line colors used when building data sets, the decimal scale of prices, which
 * moving averages to compute and whether the input is gzip-compressed. In append mode it also
 * carries the item list and timestamp-keyed map from one decode to the next.
 */
package com.talvivex.android.libtc.chart.data;

import android.content.Context;
import android.util.SparseArray;

import java.util.List;

public class ChartDataDecodeAttrs {
    /**
     * typeCode is parsed as an integer to choose candle labels (full date-time or date only);
     * typeName is attached to every candle entry.
     */
    public String typeCode;
    public String typeName;
    public boolean isShadowColorSameAsCandle = true;
    public float shadowWidth = 1.5F;

    public int ascColor;
    public int desColor;
    public int shadowColor;
    public int highLightColor;

    public int averageLine5Color;
    public int averageLine10Color;
    public int averageLine20Color;

    /**
     * Number of decimal places: decoded integer prices are divided by 10^available, so the default
     * 2 turns 1240 into 12.40.
     */
    public int available = 2;
    public boolean enableMa5 = true;
    public boolean enableMa10 = true;
    public boolean enableMa20 = true;

    public boolean gzipStream = true;

    public boolean appendAfterBaseKData = false;
    public boolean removeRedundant = false;
    /**
     * Used only when appendAfterBaseKData is set; decodeKChartData creates both on the first call
     * and reuses them afterwards.
     */
    public List<KLineItem> baseKData;
    public SparseArray<KLineItem> baseKDataDict;

    /**
     * Colors are set only for a non-null context and otherwise stay 0; the context itself is not
     * read.
     */
    public ChartDataDecodeAttrs(Context context) {
        if (context != null) {
            ascColor = -3463914;
            desColor = -13064414;
            averageLine5Color = -4497855;
            averageLine10Color = -8369582;
            averageLine20Color = -602502;
            highLightColor = -5592406;
            shadowColor = -5592406;
        }
    }
}
