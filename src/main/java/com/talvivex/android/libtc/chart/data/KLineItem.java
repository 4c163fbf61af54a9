/*
 * One candle plus its 5/10/20 moving averages, filled from a decoded '#'-separated quote string.
 * applyQuote handles the first record, whose time is the base date itself. applyQuoteWithOffset
 * handles later records, adding their time offset to that base date. Both add each price field to
 * the shared base price and divide by 10^available. The static helpers parse fields and dates for
 * ChartDataFunc, which also reads and writes the package-private fields directly.
 */
package com.talvivex.android.libtc.chart.data;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class KLineItem {

    private static final String tag = KLineItem.class.getSimpleName();

    /**
     * Shared by every item and by ChartDataFunc.parseDate; the pattern matches the string
     * parseDate builds.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.CHINA);

    /**
     * Epoch milliseconds of the candle time; ChartDataFunc keys its append map by this value cast
     * to int.
     */
    long timestamp;
    String dateTime;
    String date;
    float open;
    float close;
    float low;
    float high;
    /**
     * Filled by ChartDataFunc as items are added; after a decode the first n-1 items hold NaN.
     */
    float ma5;
    float ma10;
    float ma20;

    private static final String[] unitSuffixes = {"d", "h", "m", "s"};

    /**
     * Returns 0 when the index is past the array or the field is not a number. A warning is logged
     * only for a non-empty warn, so the quote parsers, which pass "", stay silent.
     */
    static float parseFloatAt(String[] valueArray, int idx, String warn) {
        float value = 0;
        if (valueArray != null && idx < valueArray.length) {
            try {
                value = Float.parseFloat(valueArray[idx]);
            } catch (NumberFormatException ignore) {
                if (!TextUtils.isEmpty(warn)) {
                    Log.w(tag, warn);
                }
            }
        }
        return value;
    }

    static int parseIntSafe(String str) {
        int val = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                val = Integer.parseInt(str);
            } catch (NumberFormatException ignore) {
                Log.w(tag, "cannot cast to int: " + str);
            }
        }
        return val;
    }

    /**
     * Skips an index at or past the current length, so inserting from the highest index down
     * leaves a short string only partly separated.
     */
    static void insertAt(StringBuilder builder, int index, String text) {
        if (builder != null && index < builder.length()) {
            builder.insert(index, text);
        }
    }

    /**
     * Returns null when the text does not match yyyy-MM-dd HH:mm:ss.
     */
    static Date parseDateTime(String dateTimeStr) {
        Date date = null;
        try {
            date = dateTimeFormat.parse(dateTimeStr);
        } catch (ParseException ignore) {

        }
        return date;
    }


    /**
     * Fields 2, 3, 4 and 5 give open, close, low and high. For example, basePrice 1234, field 2
     * "6" and available 2 give open (6 + 1234) / 100 = 12.40. A null baseDate leaves the time
     * fields unset, and an empty quote leaves the item untouched.
     */
    public void applyQuote(String quoteStr, float basePrice, Date baseDate, int available) {
        if (!TextUtils.isEmpty(quoteStr)) {
            String[] nodeValArray = quoteStr.split("#");
            open = (float) ((parseFloatAt(nodeValArray, 2, "") + basePrice) / Math.pow(10, available));
            low = (float) ((parseFloatAt(nodeValArray, 4, "") + basePrice) / Math.pow(10, available));
            high = (float) ((parseFloatAt(nodeValArray, 5, "") + basePrice) / Math.pow(10, available));
            close = (float) ((parseFloatAt(nodeValArray, 3, "") + basePrice) / Math.pow(10, available));
            if (baseDate != null) {
                this.dateTime = dateTimeFormat.format(baseDate);
                this.date = dateFormat.format(baseDate);
                this.timestamp = baseDate.getTime();
            }
        }
    }

    /**
     * Fields 0..3 give open, close, low and high. Field 4 is a time offset from the first record's
     * date, not from the previous item. Without field 4 or a base date the time fields stay unset.
     */
    public void applyQuoteWithOffset(String quoteStr, float basePrice, Date baseDate, int available) {
        if (!TextUtils.isEmpty(quoteStr)) {
            String[] nodeValArray = quoteStr.split("#");
            open = (float) ((parseFloatAt(nodeValArray, 0, "") + basePrice) / Math.pow(10, available));
            low = (float) ((parseFloatAt(nodeValArray, 2, "") + basePrice) / Math.pow(10, available));
            high = (float) ((parseFloatAt(nodeValArray, 3, "") + basePrice) / Math.pow(10, available));
            close = (float) ((parseFloatAt(nodeValArray, 1, "") + basePrice) / Math.pow(10, available));

            if (nodeValArray.length >= 5 && !TextUtils.isEmpty(nodeValArray[4]) && baseDate != null) {
                String timeStr = nodeValArray[4];

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(baseDate.getTime());

                // The offset is read unit by unit in the order d, h, m, s, each consuming the text
                // up to its letter, so units must appear in this order. "2h30m" skips d, adds 2
                // hours leaving "30m", adds 30 minutes leaving "", then skips s. A unit that is
                // missing, or found at position 0 with no digits before it, is skipped.
                int len = unitSuffixes.length;
                for (int i = 0; i < len; i++) {
                    String u = unitSuffixes[i];
                    int u_idx = timeStr.indexOf(u);
                    if (u_idx <= 0) {
                        continue;
                    }
                    // parseIntSafe turns a non-numeric count into 0, which adds nothing.
                    int t = parseIntSafe(timeStr.substring(0, u_idx));
                    switch (i) {
                        case 0:
                            cal.add(Calendar.DATE, t);
                            break;
                        case 1:
                            cal.add(Calendar.HOUR_OF_DAY, t);
                            break;
                        case 2:
                            cal.add(Calendar.MINUTE, t);
                            break;
                        case 3:
                            cal.add(Calendar.SECOND, t);
                            break;
                    }
                    timeStr = timeStr.substring(u_idx + 1, timeStr.length());
                }
                Date offset_date = cal.getTime();
                this.dateTime = dateTimeFormat.format(offset_date);
                this.date = dateFormat.format(offset_date);
                this.timestamp = offset_date.getTime();
            }
        }
    }
}
