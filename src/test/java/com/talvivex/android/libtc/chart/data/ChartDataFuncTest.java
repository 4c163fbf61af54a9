package com.talvivex.android.libtc.chart.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvivex.android.libtc.chart.candle.CandleCombinedData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartDataFuncTest {

    private final List<String> events = new ArrayList<>();

    private void decode(byte[] body) {
        ChartDataFunc.decodeKChartData(new ByteArrayInputStream(body), new ChartDataDecodeAttrs(null),
                new ChartDataFunc.KChartDataDecodeDelegate() {
                    @Override
                    public void kChartDataDecodeDone(CandleCombinedData combinedData) {
                        events.add("done " + combinedData);
                    }

                    @Override
                    public void kChartDataDecodeError(String errorInfo) {
                        events.add("error");
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void badStreamIsReportedAndEmptyDataGivesNoChart() throws Exception {
        decode("not gzip".getBytes("UTF-8"));
        assertEquals("error", events.get(0));
        assertEquals("done null", events.get(1));

        // a record count of 0: no chart, and nothing thrown on the network thread
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(new byte[4]);
        }
        events.clear();
        decode(bytes.toByteArray());
        assertEquals("done null", events.get(events.size() - 1));
    }
}
