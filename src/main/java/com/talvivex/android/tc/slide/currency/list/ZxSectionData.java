/*
 * Builds a section from a JSON object that holds a "name" title and a "data" array of cell
 * objects. Each cell is parsed through ZxCellData.fromJsonObj, and an optional ZxCellFilter can
 * drop a cell before it is added. toJsonObj writes the title and the current items back under the
 * same keys, serialising the cells in list order.
 */
package com.talvivex.android.tc.slide.currency.list;

import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.slide.view.list.section.data.SectionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZxSectionData extends SectionData<ZxCellData> {

    private static final String KeySection = "name";
    private static final String KeyItem = "data";

    public static ZxSectionData fromJsonObj(JSONObject sectionObj, ZxCellFilter filter) {
        ZxSectionData sectionData = new ZxSectionData();
        sectionData.title = sectionObj.optString(KeySection);
        JSONArray itemArray = sectionObj.optJSONArray(KeyItem);
        int itemLength = itemArray.length();
        for (int j = 0; j < itemLength; j++) {
            JSONObject itemObj = itemArray.optJSONObject(j);
            ZxCellData cellData = ZxCellData.fromJsonObj(itemObj);
            // A null filter keeps every cell, and intercept returning true skips that cell.
            if (filter == null || !filter.intercept(sectionData, cellData)) {
                sectionData.addCellData(cellData);
            }
        }
        return sectionData;
    }

    public JSONObject toJsonObj() {
        JSONObject sectionObj = new JSONObject();
        try {
            sectionObj.put(KeySection, title);
            JSONArray itemArray = new JSONArray();
            for (ZxCellData cellData : items) {
                itemArray.put(cellData.toJsonObj());
            }
            sectionObj.put(KeyItem, itemArray);
        } catch (JSONException e) {
            ErLog.exception(e);
        }
        return sectionObj;
    }

    /**
     * Consulted once for each parsed cell. The section it receives is still being built, so at
     * that point it holds only the cells already accepted.
     */
    public interface ZxCellFilter {
        boolean intercept(ZxSectionData sectionData, ZxCellData cellData);
    }
}
