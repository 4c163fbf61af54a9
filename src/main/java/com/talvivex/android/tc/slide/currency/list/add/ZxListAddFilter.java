/*
 * Searches the add-currency sections by currency name. performFiltering builds new sections that
 * hold only the matching cells and drops any section that ends up empty, and publishResults then
 * passes the resulting list to the listener. setOriginalData must be called before filtering,
 * otherwise the results carry no values. Listener narrows the Filter callback to one that receives
 * the filtered list itself.
 */
package com.talvivex.android.tc.slide.currency.list.add;

import android.text.TextUtils;
import android.widget.Filter;

import com.talvivex.android.tc.slide.currency.list.ZxCellData;
import com.talvivex.android.tc.slide.currency.list.ZxSectionData;

import java.util.ArrayList;
import java.util.List;

public class ZxListAddFilter extends Filter {

    private List<ZxSectionData> mData;
    private Listener mListener;

    public void setOriginalData(List<ZxSectionData> data) {
        this.mData = data;
    }

    public void setFilterListener(Listener listener) {
        this.mListener = listener;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        if (mData != null) {

            if (TextUtils.isEmpty(constraint)) {
                // An empty or null query returns the original list object itself, so every section
                // shows again.
                results.values = mData;
            }
            else {
                // The query is lowercased, then matched both as is and uppercased; for example,
                // the query "Us" becomes "us", and a cell named "USD" matches through "US". Other
                // mixes of case do not match.
                String key = constraint.toString().toLowerCase();
                List<ZxSectionData> values = new ArrayList<>(mData.size());
                results.values = values;

                // Keep only sections that still have matching cells after filtering
                for (ZxSectionData section : mData) {
                    // The new sections reuse the original cell objects, so a flag changed on a
                    // cell during a search also shows in the full list.
                    ZxSectionData sectionData = new ZxSectionData();
                    sectionData.title = section.title;

                    for (ZxCellData cell : section.items) {
                        if (cell.item != null && (cell.item.contains(key) || cell.item.contains(key.toUpperCase()))) {
                            sectionData.items.add(cell);
                        }
                    }
                    if (sectionData.items.size() > 0) {
                        values.add(sectionData);
                    }
                }
            }
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Whatever is in values is passed on, which is null when no original data was set.
        if (mListener != null && results != null) {
            mListener.onFilterComplete(results.values);
        }
    }

    /**
     * Leaves the count-based callback empty so that subclasses only implement the overload that
     * receives the values.
     */
    public static abstract class Listener implements FilterListener {

        @Override
        public void onFilterComplete(int count) {

        }

        public abstract void onFilterComplete(Object values);
    }

}
