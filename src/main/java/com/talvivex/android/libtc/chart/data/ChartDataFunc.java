/*
 * Turns a stream of Huffman-coded price records into chart data. decodeKChartData reads a record
 * count, then decodes each record's bits with HuffmanDecoder into a '#'-separated string. It
 * builds a KLineItem relative to the first record's base price and time, and updates the 5/10/20
 * moving averages as each item is added. combinedData then builds x labels, a candle data set and
 * three average lines, each padded with a placeholder point at both ends. Results and errors reach
 * the caller through KChartDataDecodeDelegate, posted to the main thread via ThreadFunc.
 */
package com.talvivex.android.libtc.chart.data;

import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.talvivex.android.libtc.chart.candle.CandleCombinedData;
import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.common.ThreadFunc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import libs.com.e.b.d.d.YAxis;
import libs.com.e.b.d.dd.CandleData;
import libs.com.e.b.d.dd.CandleDataSet;
import libs.com.e.b.d.dd.CandleEntry;
import libs.com.e.b.d.dd.Entry;
import libs.com.e.b.d.dd.LineData;
import libs.com.e.b.d.dd.LineDataSet;
import libs.com.e.b.d.u.Utils;

public class ChartDataFunc {

    private static final DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat(".00");

    /**
     * Returns null for null or empty data or null attrs. Each item is labeled with its time as
     * HH:mm, and sentinel labels are added before and after, so the list has size+2 entries. These
     * line up with the placeholder points at x 0 and size+1; for 3 items the labels run "1", t0,
     * t1, t2, "2" at x 0..4.
     */
    public static synchronized CandleCombinedData combinedData(List<KLineItem> data,
            ChartDataDecodeAttrs attrs) {
        CandleCombinedData combinedData = null;
        if (data != null && !data.isEmpty() && attrs != null) {
            List<String> xVals = new ArrayList<>(data.size());
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
            for (KLineItem kLineItem : data) {
                xVals.add(format.format(new Date(kLineItem.timestamp)));
            }
            xVals.add(0, "1");
            xVals.add("2");
            combinedData = new CandleCombinedData(xVals);
            CandleData candleData = generateCandleChartData(data, xVals, attrs);
            combinedData.setCandleData(candleData);
            // The three average lines go into a HashSet, so the set itself implies no order among
            // them.
            Set<LineData> maLines = new HashSet<>();
            maLines.add(buildAverageLine(data, xVals, 5, attrs));
            maLines.add(buildAverageLine(data, xVals, 10, attrs));
            maLines.add(buildAverageLine(data, xVals, 20, attrs));
            combinedData.addLineData(maLines);
        }
        return combinedData;
    }

    /**
     * Works synchronously on the calling thread, and null arguments return without any callback.
     * After an error, kChartDataDecodeError is posted first and kChartDataDecodeDone still
     * follows, with the items parsed before the failure or with null if there were none.
     */
    public static void decodeKChartData(InputStream data, ChartDataDecodeAttrs attrs,
            KChartDataDecodeDelegate delegate) {

        if (data == null || attrs == null || delegate == null) {
            return;
        }

        int index = 0;
        CandleCombinedData combinedData;
        List<KLineItem> stockDataArray = null;
        SparseArray<KLineItem> currKDataSparseArray = null;
        InputStream inputStream = null;
        GZIPInputStream gzipStream = null;
        try {
            if (attrs.gzipStream) {
                inputStream = gzipStream = new GZIPInputStream(data);
            }
            else {
                inputStream = data;
            }

            // The whole, possibly decompressed, stream is buffered in memory, so available() below
            // gives the exact number of remaining bytes.
            inputStream = new ByteArrayInputStream(toByteArray(inputStream));
            index = 0;
            byte[] fCountBuf = new byte[4];
            // A 4-byte big-endian record count comes first; an empty stream fails here and is
            // reported as an error.
            if (inputStream.read(fCountBuf) <= 0) {
                throw new IOException("Cannot read FCount bytes.");
            }
            int fCount = bytesToInt(fCountBuf);
            // every record takes at least 8 bytes, so the remaining bytes bound the record count
            int expectedCount = Math.max(0, Math.min(fCount, inputStream.available() / 8));
            // In append mode the first call creates the list and map and stores them on attrs, and
            // later calls add to the same objects. currKDataSparseArray is non-null only in this
            // branch, so removeRedundant has an effect only in append mode.
            if (attrs.appendAfterBaseKData) {
                if (attrs.baseKData == null) {
                    // Capacity is expectedCount / 0.75 + 1: for fCount 100 with 400 bytes left,
                    // expectedCount is 50 and the capacity 67.
                    stockDataArray = new ArrayList<>((int) (expectedCount / 0.75 + 1));
                    attrs.baseKData = stockDataArray;
                    attrs.baseKDataDict = new SparseArray<>(stockDataArray.size());
                    currKDataSparseArray = attrs.baseKDataDict;
                }
                else {
                    stockDataArray = attrs.baseKData;
                    currKDataSparseArray = attrs.baseKDataDict;
                }
            }
            else {
                stockDataArray = new ArrayList<>((int) (expectedCount / 0.75 + 1));
            }
            // Both come from the first record, and every later record is stored as an offset from
            // them.
            float basePrice = 0;
            Date baseDate = null;
            // each record: 4 bytes that are skipped, a 4-byte bit count, then the packed Huffman bits
            for (index = 0; index < fCount; index++) {
                byte[] initTimeBytes = new byte[4];
                int initTimeCount = inputStream.read(initTimeBytes);
                if (initTimeCount < 0) {
                    continue;
                }
                int initTime = bytesToInt(initTimeBytes);
                byte[] binCountBuf = new byte[4];
                int binCountCount = inputStream.read(binCountBuf);
                if (binCountCount < 0) {
                    continue;
                }
                int binCount = bytesToInt(binCountBuf);
                byte[] quote_binary = new byte[1024];
                int readBinaryCount;
                // Bytes needed for binCount bits, rounded up: 13 bits read 2 bytes.
                if (binCount % 8 == 0) {
                    readBinaryCount = inputStream.read(quote_binary, 0, binCount / 8);
                }
                else {
                    readBinaryCount = inputStream.read(quote_binary, 0, binCount / 8 + 1);
                }
                // expand every byte into eight '0'/'1' characters, most significant bit first
                byte[] quote_char = new byte[8 * readBinaryCount];
                int i, j, binary;
                for (i = 0; i < readBinaryCount; i++) {
                    // Java bytes are signed, but the shift and mask keep a single bit, so 0xA5
                    // (-91) still expands to "10100101".
                    binary = quote_binary[i];
                    for (j = 0; j < 8; j++) {
                        quote_char[i * 8 + j] = (byte) ((binary >> (7 - j) & 1) + '0');
                    }
                }
                String quoteBit = new String(quote_char, "UTF-8");
                // A short read leaves fewer bits than binCount and the record is skipped;
                // otherwise the padding bits past binCount are cut off before decoding.
                if (binCount > quoteBit.length()) {
                    continue;
                }
                quoteBit = quoteBit.substring(0, binCount);
                // decode returns an empty string when a bit has no matching branch; the quote
                // parsers then read every field as 0.
                String centerValue = HuffmanDecoder.getInstance().decode(quoteBit);
                // The first record carries field 0 as the base price and field 6 as the base time;
                // later records use applyQuoteWithOffset against those two values.
                if (index == 0) {
                    basePrice = parseBasePrice(centerValue);
                    baseDate = parseDate(centerValue);
                    KLineItem kLineItem = new KLineItem();
                    kLineItem.applyQuote(centerValue, basePrice, baseDate, attrs.available);
                    // removeRedundant drops a record whose timestamp, cast to int, is already in
                    // the map, so an overlapping batch keeps the earlier item and skips the
                    // average update.
                    if (attrs.removeRedundant && currKDataSparseArray != null &&
                            currKDataSparseArray.indexOfKey((int) kLineItem.timestamp) >= 0) {
                        continue;
                    }
                    stockDataArray.add(kLineItem);
                    if (currKDataSparseArray != null) {
                        currKDataSparseArray.put((int) kLineItem.timestamp, kLineItem);
                    }
                    // Each call averages the window ending at the item just added, so averages
                    // follow list order.
                    if (attrs.enableMa5) {
                        updateMovingAverage(stockDataArray, 5);
                    }
                    if (attrs.enableMa10) {
                        updateMovingAverage(stockDataArray, 10);
                    }
                    if (attrs.enableMa20) {
                        updateMovingAverage(stockDataArray, 20);
                    }
                }
                else {
                    KLineItem kLineItem = new KLineItem();
                    kLineItem.applyQuoteWithOffset(centerValue, basePrice, baseDate, attrs.available);
                    if (attrs.removeRedundant && currKDataSparseArray != null &&
                            currKDataSparseArray.indexOfKey((int) kLineItem.timestamp) >= 0) {
                        continue;
                    }
                    stockDataArray.add(kLineItem);
                    if (currKDataSparseArray != null) {
                        currKDataSparseArray.put((int) kLineItem.timestamp, kLineItem);
                    }
                    if (attrs.enableMa5) {
                        updateMovingAverage(stockDataArray, 5);
                    }
                    if (attrs.enableMa10) {
                        updateMovingAverage(stockDataArray, 10);
                    }
                    if (attrs.enableMa20) {
                        updateMovingAverage(stockDataArray, 20);
                    }
                }
            }

            // The first n-1 items lack a full window, so their averages become NaN instead of
            // keeping 0.
            if (attrs.enableMa5) {
                clearMovingAverage(stockDataArray, 5);
            }

            if (attrs.enableMa10) {
                clearMovingAverage(stockDataArray, 10);
            }

            if (attrs.enableMa20) {
                clearMovingAverage(stockDataArray, 20);
            }
        }
        catch (IOException | IndexOutOfBoundsException e) {
            Log.w(ChartDataFunc.class.getSimpleName(), "Char data parse error: index " + index);
            // Copied into a final local because the Runnable runs later on the main thread.
            final int failedIndex = index;
            ThreadFunc.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    delegate.kChartDataDecodeError("Data index:" + failedIndex + "\n" + e.getMessage());
                }
            });
        }
        finally {
            // inputStream now refers to the in-memory copy. Closing the GZIPInputStream also
            // closes the caller's stream, which stays open when gzipStream is false.
            if (inputStream != null) {
                try {
                    inputStream.close();
                    if (gzipStream != null) {
                        gzipStream.close();
                    }
                }
                catch (Exception ignore) {
                }
            }
        }

        // Runs after success and failure alike, so a partial list still yields chart data; entries
        // hands the items themselves to the delegate.
        combinedData = ChartDataFunc.combinedData(stockDataArray, attrs);
        if (combinedData != null) {
            combinedData.entries = stockDataArray;
        }

        ThreadFunc.postToMainThread(new Runnable() {
            @Override
            public void run() {
                delegate.kChartDataDecodeDone(combinedData);
            }
        });
    }

    /**
     * Candle entries take x positions 1..size in list order, each with a label, attrs.typeName and
     * the item's averages. Copies of the first and last candles, marked isPlaceHolder, sit at x 0
     * and size+1. Data must be non-empty because data.get(0) is read without a check; combinedData
     * checks this before calling.
     */
    public static CandleData generateCandleChartData(List<KLineItem> data,
            List<String> xVals, ChartDataDecodeAttrs attrs) {
        CandleData candleData = null;
        if (data != null && xVals != null && attrs != null) {
            List<CandleEntry> entryList = new ArrayList<>(data.size());
            int idx = 1;
            for (KLineItem item : data) {
                CandleEntry entry = new CandleEntry(idx, item.high, item.low, item.open, item.close);
                String dateLabel;
                try {
                    // typeCode 5 or below uses the full date-time label and higher codes the date
                    // only. A null or non-numeric typeCode throws NumberFormatException, which is
                    // logged and falls back to the date.
                    if (Integer.parseInt(attrs.typeCode) <= 5) {
                        dateLabel = item.dateTime;
                    }
                    else {
                        dateLabel = item.date;
                    }
                }
                catch (NumberFormatException e) {
                    ErLog.exception(e);
                    dateLabel = item.date;
                }
                // Items whose time was never set have null labels, replaced by a single space.
                if (dateLabel == null) {
                    dateLabel = " ";
                }
                entry.setData(dateLabel);
                entry.setData3(attrs.typeName);
                entry.ma5 = item.ma5;
                entry.ma10 = item.ma10;
                entry.ma20 = item.ma20;
                entryList.add(entry);
                idx++;
            }
            KLineItem first = data.get(0);
            CandleEntry firstEntry = new CandleEntry(0, first.high, first.low, first.open, first.close);
            firstEntry.isPlaceHolder = true;
            entryList.add(0, firstEntry);
            KLineItem last = data.get(data.size() - 1);
            CandleEntry lastEntry = new CandleEntry(idx, last.high, last.low, last.open, last.close);
            lastEntry.isPlaceHolder = true;
            entryList.add(lastEntry);

            CandleDataSet set1 = new CandleDataSet(entryList, "");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setShadowColorSameAsCandle(attrs.isShadowColorSameAsCandle);
            set1.setShadowColor(attrs.shadowColor);
            set1.setShadowWidth(attrs.shadowWidth);
            set1.setDecreasingColor(attrs.desColor);
            set1.setDecreasingPaintStyle(Paint.Style.FILL);
            set1.setIncreasingColor(attrs.ascColor);
            set1.setIncreasingPaintStyle(Paint.Style.FILL);
            set1.setHighLightColor(attrs.highLightColor);
            set1.setHighlightLineWidth(0.5f);
            set1.setDrawValues(false);
            set1.setValueTextSize(10f);
            set1.setValueTextColor(0xFF6E6E6E);

            candleData = new CandleData(xVals, set1);
        }
        return candleData;
    }

    /**
     * Reads the ma5, ma10 or ma20 field chosen by n, placing item k at x k+1; any other n gives 0
     * values and an empty name. startVal and endVal copy the first and last averages into
     * placeholders at x 0 and size+1, so the line spans the same x range as the candles.
     */
    private static LineData buildAverageLine(List<KLineItem> data, List<String> xValues, int n, ChartDataDecodeAttrs attrs) {
        LineData averageLineData = null;
        if (data != null && xValues != null && attrs != null) {
            List<Entry> averageEntryList = new ArrayList<>();
            float startVal = 0, endVal = 0;
            int size = data.size();
            int index = 0;
            for (KLineItem kLineItem : data) {
                float ma = 0;
                if (n == 5) {
                    ma = kLineItem.ma5;
                }
                else if (n == 10) {
                    ma = kLineItem.ma10;
                }
                else if (n == 20) {
                    ma = kLineItem.ma20;
                }
                index++;

                averageEntryList.add(new Entry(ma, index));

                if (index == 1) {
                    startVal = ma;
                }
                else if (index == size) {
                    endVal = ma;
                }
            }

            Entry firstEntry = new Entry(startVal, 0);
            firstEntry.isPlaceHolder = true;
            averageEntryList.add(0, firstEntry);

            Entry lastEntry = new Entry(endVal, index + 1);
            lastEntry.isPlaceHolder = true;
            averageEntryList.add(lastEntry);

            int averageLineColor = 0;
            String averageLineName = "";
            if (n == 5) {
                averageLineColor = attrs.averageLine5Color;
                averageLineName = "5日均线";
            }
            else if (n == 10) {
                averageLineColor = attrs.averageLine10Color;
                averageLineName = "10日均线";
            }
            else if (n == 20) {
                averageLineColor = attrs.averageLine20Color;
                averageLineName = "20日均线";
            }

            LineDataSet averageLine = new LineDataSet(averageEntryList, averageLineName);
            averageLine.setColor(averageLineColor);
            averageLine.setLineWidth(1f);

            averageLine.setDrawCircles(false);
            averageLine.setDrawCircleHole(false);
            averageLine.setDrawCubic(true);
            averageLine.setDrawValues(false);
            averageLine.setHighlightEnabled(false);
            averageLine.setAxisDependency(YAxis.AxisDependency.LEFT);

            averageLineData = new LineData();
            averageLineData.addDataSet(averageLine);
        }
        return averageLineData;
    }

    /**
     * Averages the closes of the last n items and stores the result on the last item only; with
     * fewer than n items nothing changes. For n 5 and closes 10, 11, 12, 13, 14 the sum is 60 and
     * ma5 becomes 12.0, after a round trip through Utils.formatFloatValue and Float.parseFloat.
     */
    private static void updateMovingAverage(List<KLineItem> data, int n) {
        if (data != null && data.size() >= n) {

            int size = data.size();

            float sum = 0;
            KLineItem lastItem = data.get(size - 1);
            sum += lastItem.close;

            for (int i = 1; i < n; i++) {
                sum += data.get(size-1-i).close;
            }

            float average = sum / n;

            average = Float.parseFloat(Utils.formatFloatValue(average));

            if (n == 5) {
                lastItem.ma5 = average;
            }
            else if (n == 10) {
                lastItem.ma10 = average;
            }
            else if (n == 20) {
                lastItem.ma20 = average;
            }
        }
    }

    /**
     * Sets the chosen average of the n-1 earliest items to NaN, for example indices 0..3 for n 5;
     * a shorter list is cleared entirely. In append mode this always targets the head of the
     * shared list.
     */
    private static void clearMovingAverage(List<KLineItem> data, int n) {
        for (int i = 0; i < n - 1 && i < data.size(); i++) {
            KLineItem lastItem = data.get(i);
            if (n == 5) {
                lastItem.ma5 = Float.NaN;
            }
            else if (n == 10) {
                lastItem.ma10 = Float.NaN;
            }
            else if (n == 20) {
                lastItem.ma20 = Float.NaN;
            }
        }
    }

    /**
     * Field 0 of the first record as a float; 0 when the string is empty or the field is not a
     * number.
     */
    private static float parseBasePrice(String quoteValue) {
        float basePrice = 0;
        if (!TextUtils.isEmpty(quoteValue)) {
            String[] valArray = quoteValue.split("#");
            basePrice = KLineItem.parseFloatAt(valArray, 0,
                    "cannot find basePrice from: " + quoteValue);
        }
        return basePrice;
    }

    /**
     * Field 6 holds the time as digits. Separators are inserted from the highest index down so
     * earlier positions stay valid, giving yyyy-MM-dd HH:mm:ss from 14 digits. A shorter field
     * misses the inserts past its end and may then fail to parse, giving null.
     */
    private static Date parseDate(String quoteValue) {
        Date date = null;
        if (!TextUtils.isEmpty(quoteValue)) {
            String[] valArray = quoteValue.split("#");
            if (valArray.length > 6) {
                StringBuilder idxStrBuilder = new StringBuilder(valArray[6]);
                KLineItem.insertAt(idxStrBuilder, 12, ":");
                KLineItem.insertAt(idxStrBuilder, 10, ":");
                KLineItem.insertAt(idxStrBuilder, 8, " ");
                KLineItem.insertAt(idxStrBuilder, 6, "-");
                KLineItem.insertAt(idxStrBuilder, 4, "-");
                date = KLineItem.parseDateTime(idxStrBuilder.toString());
            }
        }
        return date;
    }

    /**
     * Big-endian: (b + 256) % 256 maps a signed byte to 0..255, so {0, 0, 1, -1} gives 256 + 255 =
     * 511. A buffer not exactly 4 bytes long gives 0.
     */
    private static int bytesToInt(byte[] buf) {
        int res = 0;
        if (buf != null && buf.length == 4) {
            res = ((buf[0] + 256) % 256) << 24 |
                    ((buf[1] + 256) % 256) << 16 |
                    ((buf[2] + 256) % 256) << 8 |
                    (buf[3] + 256) % 256;
        }
        return res;
    }

    /**
     * Copies the stream to its end in 8 KB chunks; a read returning 0 also stops the copy, and the
     * input is not closed here.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buf = new byte[1024 * 8];
        while (true) {
            int r = input.read(buf);
            if (r <= 0) {
                break;
            }
            output.write(buf, 0, r);
        }
        output.flush();

        byte[] data = output.toByteArray();

        output.close();

        return data;
    }

    /**
     * Both callbacks are invoked on the main thread through ThreadFunc.postToMainThread.
     */
    public interface KChartDataDecodeDelegate {
        void kChartDataDecodeDone(CandleCombinedData combinedData);

        void kChartDataDecodeError(String errorInfo);

    }

}
