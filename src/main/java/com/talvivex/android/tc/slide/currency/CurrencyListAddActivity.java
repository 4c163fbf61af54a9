/*
 * Shows a searchable list of currencies parsed from the JSON array in the launching intent, and
 * collects the currencies picked for adding into a result returned when the user backs out.
 * onCreate parses that extra on a background task into section data. While parsing, it indexes
 * every cell by section title and currency code in mCurrencyItemMap. A local broadcast receiver
 * looks up each incoming section and code pair in that index and appends the matching cell, as
 * JSON carrying its section title, to mPlusList. filterList, the view holder's Action callback,
 * runs a temporary filter and reloads the list when filtering completes.
 */
package com.talvivex.android.tc.slide.currency;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.slide.activity.BaseActivity;
import com.talvivex.android.libtc.slide.activity.BaseBackActivity;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.constant.AppIntentKey;
import com.talvivex.android.tc.slide.currency.list.ZxCellData;
import com.talvivex.android.tc.slide.currency.list.ZxSectionData;
import com.talvivex.android.tc.slide.currency.list.add.ZxListAddDataSource;
import com.talvivex.android.tc.slide.currency.list.add.ZxListAddFilter;
import com.talvivex.android.tc.slide.currency.viewholder.CurrencyListAddViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表中添加货币
 */
public class CurrencyListAddActivity extends BaseBackActivity implements CurrencyListAddViewHolder.Action {

    private CurrencyListAddViewHolder mViewHolder;
    private ZxListAddDataSource mListAddDataSource;
    /**
     * Maps section title to (currency code to cell). It is filled on the loading thread and read
     * by the receiver on the main thread, and only the outer map is concurrent. A code repeated
     * within one section keeps only its last cell.
     */
    private Map<String, Map<String, ZxCellData>> mCurrencyItemMap = new ConcurrentHashMap<>();
    /**
     * JSON strings of added cells, appended in the order the broadcasts arrive; sent back as the
     * activity result.
     */
    private ArrayList<String> mPlusList = new ArrayList<>();
    private BroadcastReceiver mAddCurrencyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewHolder = new CurrencyListAddViewHolder(this);

        String dragData = getIntent().getStringExtra(AppIntentKey.ListDragJsonStr);
        // With no extra there is nothing to show, so the activity finishes before the receiver is
        // registered or loading starts.
        if (TextUtils.isEmpty(dragData)) {
            ErLog.e("List drag, dragData is empty.");
            finish();
            return;
        }
        // Registered before parsing starts; a broadcast that arrives before the index is filled
        // finds no section and is ignored.
        registerAddCurrencyReceiver();
        load(dragData);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The id Menu.FIRST + 10 is the one matched in onOptionsItemSelected to open search.
        MenuItem menuItem = menu.add(0, Menu.FIRST + 10, 0, R.string.search);
        menuItem.setIcon(R.drawable.ic_search);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == Menu.FIRST + 10) { // 搜索
            mViewHolder.displaySearch(true);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed() finishes the activity, or the caller
        // would not receive the added list.
        sendAddResult();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregistering on destroy stops LocalBroadcastManager from keeping a receiver that
        // references this activity.
        unregisterAddCurrencyReceiver();
        super.onDestroy();
    }

    @Override
    protected int getContentRes() {
        return R.layout.activity_currency_add;
    }

    @Override
    public void filterList(String filterKey) {
        // The data source stays null until loading completes, so search input given earlier is
        // ignored.
        if (mListAddDataSource != null) {
            mListAddDataSource.temporaryFilterData(filterKey, mListFilterListener);
        }
    }

    private void load(final String dragData) {
        new BaseActivity.AsyncLoading<String, Void, List<ZxSectionData>>(this) {
            @Override
            protected List<ZxSectionData> doInBackground(String... datas) {
                return parseCurrencyData(datas[0]);
            }

            @Override
            protected void onPostExecute(List<ZxSectionData> dataSectionData) {
                super.onPostExecute(dataSectionData);

                // The field is assigned only after the view holder has the source, and filtering
                // is gated on that field.
                ZxListAddDataSource listAddDataSource = new ZxListAddDataSource(dataSectionData);
                mViewHolder.setSectionListDataSource(listAddDataSource);

                mListAddDataSource = listAddDataSource;
            }
        }.execute(dragData);
    }

    private void sendAddResult() {
        // 已添加的货币列表
        Intent data = new Intent();
        data.putStringArrayListExtra(AppIntentKey.AddedCurrencies, mPlusList);
        // The result code is ListCurrencyAddResult rather than RESULT_OK, and the list is sent
        // even when it is empty.
        setResult(AppIntentKey.ListCurrencyAddResult.intValue(), data);
    }

    /**
     * 本地化数据转换
     */
    private List<ZxSectionData> parseCurrencyData(String dragDataStr) {
        List<ZxSectionData> dataSectionData = new ArrayList<>();
        try {
            // If the array itself is malformed, the exception is logged and the initial empty list
            // is returned.
            JSONArray allSectionDatas = new JSONArray(dragDataStr);
            dataSectionData = new ArrayList<>(allSectionDatas.length());

            for (int index = 0, count = allSectionDatas.length(); index < count; index++) {
                JSONObject sectionData = allSectionDatas.optJSONObject(index);

                ZxSectionData aZxSectionData = ZxSectionData.fromJsonObj(sectionData, new ZxSectionData.ZxCellFilter() {
                    @Override
                    public boolean intercept(ZxSectionData sectionData, ZxCellData dataCell) {
                        // The filter always returns false, so every cell is kept. It serves only
                        // as a hook to index each cell under its section title, for example
                        // section "A" with codes X and Y gives {"A": {X, Y}}.
                        Map<String, ZxCellData> cellDataMap = mCurrencyItemMap.get(sectionData.title);
                        if (cellDataMap == null) {
                            cellDataMap = new HashMap<>();
                            mCurrencyItemMap.put(sectionData.title, cellDataMap);
                        }
                        cellDataMap.put(dataCell.currencyCode, dataCell);
                        return false;
                    }
                });
                dataSectionData.add(aZxSectionData);
            }

        } catch (JSONException e) {
            ErLog.exception(e);
        }
        return dataSectionData;
    }

    // 过滤结果监听
    private ZxListAddFilter.Listener mListFilterListener = new ZxListAddFilter.Listener() {
        @Override
        public void onFilterComplete(Object value) {
            // The filter result is cast to a section list and installed as temporary data before
            // the list is redrawn.
            mListAddDataSource.setTemporaryData((List<ZxSectionData>) value);
            mViewHolder.reloadList();
        }
    };

    private void registerAddCurrencyReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 添加货币
                String currencyCode = intent.getStringExtra(AppIntentKey.CurrencyCode);
                // A section or code that is missing from the index is silently dropped.
                String currencySection = intent.getStringExtra(AppIntentKey.CurrencySection);
                Map<String, ZxCellData> cellDataMap = mCurrencyItemMap.get(currencySection);
                if (cellDataMap == null) {
                    return;
                }

                ZxCellData cellData = cellDataMap.get(currencyCode);
                if (cellData == null) {
                    return;
                }

                JSONObject jsonObject = cellData.toJsonObj();
                try {
                    // The "section" key lets the drag screen put the cell back into its section.
                    // If the put fails, the JSON is still added without that key.
                    jsonObject.put("section", cellData.sectionData().title);
                } catch (JSONException e) {
                    ErLog.exception(e);
                }
                mPlusList.add(jsonObject.toString());
            }
        };

        IntentFilter intentFilter = new IntentFilter(AppIntentKey.ListAddCurrencyAction);

        // The receiver is registered through the WebApp instance as the Context, and
        // LocalBroadcastManager delivers to it on the main thread.
        LocalBroadcastManager.getInstance(WebApp.sharedInstance()).registerReceiver(receiver, intentFilter);
        mAddCurrencyReceiver = receiver;
    }
    private void unregisterAddCurrencyReceiver() {
        // This is paired with the registration in onCreate; the field is cleared after
        // unregistering.
        LocalBroadcastManager.getInstance(WebApp.sharedInstance()).unregisterReceiver(mAddCurrencyReceiver);
        mAddCurrencyReceiver = null;
    }

}
