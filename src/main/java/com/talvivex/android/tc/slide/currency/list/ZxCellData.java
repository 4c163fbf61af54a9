/*
 * Models one currency row as strings read from and written to JSON: fromJsonObj fills the
 * inherited item field from "product" and also reads the interest flag and currency code, and
 * toJsonObj writes the same three keys back. The interest flag is kept as the string "1" or "0",
 * and isInterest and setInterest convert it to and from a boolean.
 */
package com.talvivex.android.tc.slide.currency.list;

import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.slide.view.list.section.data.CellData;

import org.json.JSONException;
import org.json.JSONObject;

public class ZxCellData extends CellData {

    private static final String KeyProduct = "product";
    private static final String KeyIsInterest = "isInterest";
    private static final String KeyCurrencyCode = "currencyCode";

    public String isInterest;
    public String currencyCode;

    /**
     * optString yields an empty string for a missing key, so a cell without "isInterest" reads as
     * not of interest.
     */
    public static ZxCellData fromJsonObj(JSONObject cellObj) {
        ZxCellData cellData = new ZxCellData();
        cellData.item = cellObj.optString(KeyProduct);
        cellData.isInterest = cellObj.optString(KeyIsInterest);
        cellData.currencyCode = cellObj.optString(KeyCurrencyCode);
        return cellData;
    }

    public JSONObject toJsonObj() {
        JSONObject cellObj = new JSONObject();
        try {
            cellObj.put(KeyProduct, item);
            cellObj.put(KeyIsInterest, isInterest);
            cellObj.put(KeyCurrencyCode, currencyCode);
        } catch (JSONException e) {
            ErLog.exception(e);
        }
        return cellObj;
    }

    /**
     * Any value other than exactly "1", including null or an empty string, counts as false.
     */
    public boolean isInterest() {
        return "1".equals(isInterest);
    }

    public void setInterest(boolean interest) {
        isInterest = interest ? "1" : "0";
    }
}
