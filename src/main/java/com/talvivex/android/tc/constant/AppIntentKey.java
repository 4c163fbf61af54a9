/*
 * Constant intent keys shared across the app; each string value equals its field name except
 * ListAddCurrencyAction, and ListCurrencyAddResult is the integer 110.
 */
package com.talvivex.android.tc.constant;

public class AppIntentKey {
    public static final String AddedCurrencies = "AddedCurrencies";

    public static final Integer ListCurrencyAddResult = 110;

    public static final String ListAddCurrencyAction = "AddCurrencyAction";

    public static final String ListDragJsonStr = "ListDragJsonStr";

    public static final String CurrencySection = "CurrencySection";
    public static final String CurrencyCode = "CurrencyCode";

    public static final String ExtraWebUrl = "ExtraWebUrl";
}
