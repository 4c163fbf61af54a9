/*
 * Feeds gzip K-line streams to ChartDataFunc.decodeKChartData and checks the CandleCombinedData it
 * delivers. decode() logs each delegate callback into events and keeps the last result in data. It
 * then idles the main looper so callbacks posted there have run before the assertions. records()
 * builds input by writing a record count followed by records produced by
 * stubserver.ChartRates.writeRecord, reached by reflection.
 */
package com.talvivex.android.libtc.chart.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvivex.android.libtc.chart.candle.CandleCombinedData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import libs.com.e.b.d.dd.CandleDataSet;
import libs.com.e.b.d.dd.CandleEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartDataFuncTest {

    /**
     * Callback log in call order: "error", or "done" followed by the data's string form.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Result of the most recent done callback; null when decoding produced no chart.
     */
    private CandleCombinedData data;

    private void decode(byte[] body) {
        decode(body, new ChartDataDecodeAttrs(null));
    }

    private void decode(byte[] body, ChartDataDecodeAttrs attrs) {
        ChartDataFunc.decodeKChartData(new ByteArrayInputStream(body), attrs,
                new ChartDataFunc.KChartDataDecodeDelegate() {
                    @Override
                    public void kChartDataDecodeDone(CandleCombinedData combinedData) {
                        data = combinedData;
                        events.add("done " + combinedData);
                    }

                    @Override
                    public void kChartDataDecodeError(String errorInfo) {
                        events.add("error");
                    }
                });
        // Callbacks posted to the main looper run only when it is idled, so they have all run by
        // the time decode returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void badStreamIsReportedAndEmptyDataGivesNoChart() throws Exception {
        // Bytes that are not gzip give an error callback and then done with null, in that order.
        decode("not gzip".getBytes("UTF-8"));
        assertEquals("error", events.get(0));
        assertEquals("done null", events.get(1));

        // a record count of 0: no chart, and nothing thrown on the network thread
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            // Four zero bytes read back as an int record count of 0.
            out.write(new byte[4]);
        }
        events.clear();
        decode(bytes.toByteArray());
        assertEquals("done null", events.get(events.size() - 1));
    }

    /** gzip of the record count and the records, each coded as the stand-in server codes it. */
    private static byte[] records(String... texts) throws Exception {
        // setAccessible allows a non-public writeRecord to be called; the null receiver on invoke
        // works because the method is static.
        Method write = Class.forName("stubserver.ChartRates").getDeclaredMethod("writeRecord", DataOutputStream.class, String.class);
        write.setAccessible(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            // The count goes first, ahead of the records, in the same layout as the zero-count
            // stream above.
            out.writeInt(texts.length);
            for (String text : texts) {
                write.invoke(null, out, text);
            }
        }
        return bytes.toByteArray();
    }

    // three candles, fewer than each moving average needs; the first record carries the base price and time
    private static final String[] SHORT = {"700#0#0#10#-10#20#20240603090000", "10#5#0#15#1h", "5#0#-5#5#2h"};

    @Test
    public void shortSeriesAndFirstRecordWithoutTimeDecode() throws Exception {
        // Exactly one done callback and three entries; with only three candles, ma5 of the last
        // entry stays NaN.
        decode(records(SHORT));
        assertEquals("[done " + data + "]", events.toString());
        assertEquals(3, data.entries.size());
        assertEquals(Float.NaN, data.entries.get(2).ma5, 0f);

        events.clear();
        // A first record without its time field still decodes, leaving the first entry's dateTime
        // null.
        decode(records("700#0#0#10#-10#20"));
        assertEquals("[done " + data + "]", events.toString());
        assertNull(data.entries.get(0).dateTime);
    }

    @Test
    public void appendSkipsRecordsAlreadyInTheBase() throws Exception {
        ChartDataDecodeAttrs attrs = new ChartDataDecodeAttrs(null);
        // With both flags set, decoded records are added to attrs.baseKData and records already
        // there are skipped, so decoding SHORT twice leaves 3 entries, not 6.
        attrs.appendAfterBaseKData = attrs.removeRedundant = true;
        decode(records(SHORT), attrs);
        decode(records(SHORT), attrs);
        assertEquals(3, attrs.baseKData.size());
    }

    @Test
    public void combinedRangeFollowsChangedEntries() throws Exception {
        decode(records(SHORT));
        assertEquals(7.2f, data.getYMax(), 1e-4f);
        CandleDataSet candles = data.getCandleData().getDataSets().get(0);
        candles.getYVals().add(new CandleEntry(5, 7.5f, 6.5f, 7f, 7.4f));
        // After an entry reaching 7.5 is added, notifyDataChanged recomputes the range, so the
        // maximum rises from 7.2 to 7.5.
        data.notifyDataChanged();
        assertEquals(7.5f, data.getYMax(), 1e-4f);
    }
}
