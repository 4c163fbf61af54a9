/*
 * Lets the user reorder the currencies flagged as of interest, grouped by section, and passes the
 * complete list to ListDragServlet when the user backs out. load parses the intent's JSON array
 * twice per section: once keeping every cell in mAllCurrencyMap and mAllCurrencyList, and once
 * keeping only interest cells for the draggable data source. The add menu item rebuilds the
 * interest flags from the current drag order, serializes all sections, and opens
 * CurrencyListAddActivity for a result. The cells returned are appended to their sections in the
 * drag list. On back, each dragged section is emitted with its ordered cells followed by its other
 * cells, then any remaining sections.
 */
package com.talvivex.android.tc.slide.currency;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.common.Navigator;
import com.talvivex.android.libtc.slide.activity.BaseActivity;
import com.talvivex.android.libtc.slide.activity.BaseBackActivity;
import com.talvivex.android.libtc.slide.view.ViewFunc;
import com.talvivex.android.libtc.slide.view.list.section.SectionListView;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.constant.AppIntentKey;
import com.talvivex.android.tc.plugin.JsServletFac;
import com.talvivex.android.tc.plugin.servlet.ListDragServlet;
import com.talvivex.android.tc.slide.currency.list.ZxCellData;
import com.talvivex.android.tc.slide.currency.list.ZxSectionData;
import com.talvivex.android.tc.slide.currency.list.drag.ZxListDragDataSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyListDragActivity extends BaseBackActivity {

    private SectionListView mListView;
    private ZxListDragDataSource mListDataSource;
    /**
     * Raw JSON from the intent, kept only to feed load.
     */
    private String mCurrencyAll = "";

    /**
     * Maps section title to (code to cell) in JSON order. sendSortResult removes entries while
     * emitting sections, so the map is consumed by that call.
     */
    private Map<String, Map<String, ZxCellData>> mAllCurrencyMap = new LinkedHashMap<>();
    /**
     * Holds the section objects from the full parse, in JSON order; navigateToAddActivity
     * serializes them.
     */
    private List<ZxSectionData> mAllCurrencyList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_activity_currency_drag);
        mListView = ViewFunc.findView(this, R.id.slv_drag);
        mCurrencyAll = getIntent().getStringExtra(AppIntentKey.ListDragJsonStr);
        if (TextUtils.isEmpty(mCurrencyAll)) {
            ErLog.e("List drag, dragData is empty.");
            finish();
            return;
        }
        // load runs only when the extra is non-empty.
        load();
    }

    @Override
    public void onBackPressed() {
        sendSortResult();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.add(0, Menu.FIRST + 10, 0, R.string.add);
        menuItem.setIcon(R.drawable.ic_currency_add);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == Menu.FIRST + 10) { // 添加
            navigateToAddActivity();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected int getContentRes() {
        return R.layout.activity_currency_drag;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the add screen closed without setting a result.
        if (data != null && data.getStringArrayListExtra(AppIntentKey.AddedCurrencies) != null) {
            List<String> addedCurrencies = data.getStringArrayListExtra(AppIntentKey.AddedCurrencies);
            for (String addedCurrency : addedCurrencies) {
                try {
                    // Each entry is a cell JSON with an added "section" key. A malformed entry is
                    // logged and skipped while the others are still added.
                    JSONObject aData = new JSONObject(addedCurrency);
                    String section = aData.optString("section");
                    mListDataSource.addCellData(section, ZxCellData.fromJsonObj(aData));
                } catch (JSONException e) {
                    ErLog.exception(e);
                }
            }
            // The list is refreshed once, after all returned cells are added.
            mListView.notifyDataSetChanged();
        }
    }

    private void load() {
        new BaseActivity.AsyncLoading<String, Void, List<ZxSectionData>>(this) {
            @Override
            protected List<ZxSectionData> doInBackground(String... datas) {
                List<ZxSectionData> dataSectionData = new ArrayList<>();
                try {
                    JSONArray allSectionDatas = new JSONArray(datas[0]);
                    dataSectionData = new ArrayList<>(allSectionDatas.length());

                    for (int index = 0, count = allSectionDatas.length(); index < count; index++) {
                        JSONObject sectionData = allSectionDatas.optJSONObject(index);
                        // Every section is stored in full first, then filtered to its interest
                        // cells for the drag list.
                        storeSectionDataFrom(sectionData);  // 保存所有货币
                        storeInterestSectionDataFrom(dataSectionData, sectionData); // 保存选中货币
                    }
                } catch (JSONException e) {
                    ErLog.exception(e);
                }

                // A malformed array gives an empty drag list, while sections parsed before the
                // failure stay in mAllCurrencyMap.
                return dataSectionData;
            }

            @Override
            protected void onPostExecute(List<ZxSectionData> dataSectionData) {
                super.onPostExecute(dataSectionData);
                mListDataSource = new ZxListDragDataSource(dataSectionData);
                mListView.setSectionListDataSource(mListDataSource);
            }
        }.execute(mCurrencyAll);
    }

    private void sendSortResult() {
        // 拖拽的货币列表
        if (mListDataSource != null) {
            List<ZxSectionData> interestSectionDatas = mListDataSource.dragResult();
            JSONArray newListSectionData = new JSONArray();
            for (ZxSectionData interestSectionData : interestSectionDatas) {
                // 已拖拽的货币列表
                List<ZxCellData> interestDataCells = interestSectionData.items;

                // 获取category下的所有币种
                Map<String, ZxCellData> cellDataDict = mAllCurrencyMap.remove(interestSectionData.title);

                // 移除已拖拽列表
                for (ZxCellData interestDataCell : interestDataCells) {
                    // After this, the map holds only the section's cells that are not in the drag
                    // list.
                    cellDataDict.remove(interestDataCell.currencyCode);
                }

                // 此时cellDataDict的值是不sortable的cellData
                Collection<ZxCellData> notInterestDataCells = cellDataDict.values();
                for (ZxCellData notInterestDataCell : notInterestDataCells) {
                    notInterestDataCell.setInterest(false);
                }

                // The other cells follow the dragged ones in JSON order. For example, with A, B, C
                // where the user dragged C then A, the output is C, A, B, with B set to not
                // interest.
                interestDataCells.addAll(notInterestDataCells);
                newListSectionData.put(interestSectionData.toJsonObj());
            }

            // 处理 mAllCurrencyMap 里拖拽列表未返回的货币
            for (Map<String, ZxCellData> redundantCellDict : mAllCurrencyMap.values()) {
                if (redundantCellDict.size() == 0) {
                    continue;
                }

                for (ZxCellData zxCellData : redundantCellDict.values()) {
                    zxCellData.setInterest(false);
                }

                ZxCellData firstCell = redundantCellDict.values().iterator().next();
                // The section is recovered from its first cell and serialized whole, with every
                // cell already marked not interest.
                ZxSectionData redundantSectionData = (ZxSectionData) firstCell.sectionData();
                newListSectionData.put(redundantSectionData.toJsonObj());
            }

            ListDragServlet listDragServlet = JsServletFac.ListDrag.serve();
            // The servlet receives every section: dragged sections in drag order, then the rest.
            listDragServlet.handleNativeResult(newListSectionData);
        }
    }

    /**
     * 按照json中货币信息拼装可排序的section数据
     *
     * @param dataSectionData 可排序的section数据
     * @param sectionData     货币信息json
     */
    private void storeInterestSectionDataFrom(List<ZxSectionData> dataSectionData, JSONObject sectionData) {
        ZxSectionData.ZxCellFilter cellFilter = new ZxSectionData.ZxCellFilter() {
            @Override
            public boolean intercept(ZxSectionData sectionData, ZxCellData dataCell) {
                // Cells not flagged as interest are intercepted, so only interest cells reach the
                // drag list.
                return !dataCell.isInterest();
            }
        };
        ZxSectionData aZxSectionData = ZxSectionData.fromJsonObj(sectionData, cellFilter);
        // A section with no interest cells is left out of the drag list entirely.
        if (aZxSectionData.items.size() > 0) {
            dataSectionData.add(aZxSectionData);
        }
    }

    /**
     * 保存所有section数据
     *
     * @param sectionData 按照json中货币信息拼装section数据
     */
    private void storeSectionDataFrom(JSONObject sectionData) {
        // Insertion order is kept, and it sets the order in which sendSortResult appends
        // non-interest cells.
        final Map<String, ZxCellData> cells = new LinkedHashMap<>();
        ZxSectionData.ZxCellFilter cellInAllFilter = new ZxSectionData.ZxCellFilter() {
            @Override
            public boolean intercept(ZxSectionData sectionData, ZxCellData dataCell) {
                cells.put(dataCell.currencyCode, dataCell);
                return false;
            }
        };
        ZxSectionData aZxSectionData = ZxSectionData.fromJsonObj(sectionData, cellInAllFilter);
        // A repeated title replaces the earlier map entry, while both sections stay in the list.
        mAllCurrencyMap.put(aZxSectionData.title, cells);
        mAllCurrencyList.add(aZxSectionData);
    }

    private void navigateToAddActivity() {
        String msgTip = WebApp.sharedInstance().resFunc().resString(R.string.dialog_waiting);
        new BaseActivity.AsyncLoading<Void, Void, String>(this, true, msgTip) {
            @Override
            protected String doInBackground(Void... params) {
                // 清除选中状态
                for (ZxSectionData allTargetSectionData : mAllCurrencyList) {
                    // All flags are cleared first, so a cell no longer in the drag list ends up
                    // not interest once the dragged cells are flagged below.
                    for (ZxCellData item : allTargetSectionData.items) {
                        item.setInterest(false);
                    }
                }

                // 将已拖拽的货币设为选中
                List<ZxSectionData> interestSectionData = mListDataSource.dragResult();
                for (ZxSectionData sectionData : interestSectionData) {
                    Map<String, ZxCellData> aMap = mAllCurrencyMap.get(sectionData.title);
                    for (ZxCellData interestDataCell : sectionData.items) {
                        // Each dragged cell is found by its section title and currency code and
                        // flagged as interest.
                        aMap.get(interestDataCell.currencyCode).setInterest(true);
                    }
                }

                // All sections are serialized, not only the dragged ones, so the add screen can
                // list every currency.
                JSONArray allCurrencies = new JSONArray();
                for (ZxSectionData oneTargetSectionData : mAllCurrencyList) {
                    allCurrencies.put(oneTargetSectionData.toJsonObj());
                }
                return allCurrencies.toString();
            }

            @Override
            protected void onPostExecute(final String allCurrencyJson) {
                super.onPostExecute(allCurrencyJson);
                // The same ListCurrencyAddResult value serves as the request code here and as the
                // add screen's result code; the returned cells are handled in onActivityResult.
                Navigator
                        .from(CurrencyListDragActivity.this)
                        .to(CurrencyListAddActivity.class, new Navigator.IntentBundleWriter() {
                            @Override
                            public void write(Bundle params) {
                                params.putString(AppIntentKey.ListDragJsonStr, allCurrencyJson);
                            }
                        }, AppIntentKey.ListCurrencyAddResult.intValue())
                        .translationInAnim();

            }
        }.execute();
    }
}
