/*
 * Supplies sections and cells to the section list on the add-currency screen from a list of
 * ZxSectionData. It reports cells only for open sections and inflates ZxSectionViewHolder headers
 * and ZxCellAddViewHolder rows. Search goes through ZxListAddFilter: temporaryFilterData filters
 * the full list held in mOriData, and the caller passes the result to setTemporaryData, which
 * swaps the list that the adapter methods read. insertData makes no change and removeData returns
 * 0, so dragResult returns the shown list as it stands.
 */
package com.talvivex.android.tc.slide.currency.list.add;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvivex.android.libtc.slide.view.list.section.data.SectionData;
import com.talvivex.android.libtc.slide.view.list.section.protocol.SectionListDataSource;
import com.talvivex.android.libtc.slide.view.list.section.protocol.SectionListDelegate;
import com.talvivex.android.tc.slide.currency.list.ZxCellData;
import com.talvivex.android.tc.slide.currency.list.ZxSectionData;
import com.talvivex.android.tc.slide.currency.list.ZxSectionViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ZxListAddDataSource implements SectionListDataSource<ZxCellData, ZxSectionData, ZxSectionViewHolder, ZxCellAddViewHolder> {

    private List<ZxSectionData> mData = new ArrayList<>();
    /**
     * After construction this is the same list object as mData, holding every section given to the
     * constructor, and each search starts from it.
     */
    private List<ZxSectionData> mOriData = new ArrayList<>();
    private ZxListAddFilter mDataFilter = new ZxListAddFilter();

    public ZxListAddDataSource(List<ZxSectionData> sectionData) {
        if (sectionData != null) {
            mData.addAll(sectionData);
        }
        mOriData = mData;
    }

    /**
     * Filter.filter works on a background thread, so the listener gets the result later rather
     * than before this method returns.
     */
    public void temporaryFilterData(String key, ZxListAddFilter.Listener listener) {
        mDataFilter.setOriginalData(mOriData);
        mDataFilter.setFilterListener(listener);
        mDataFilter.filter(key);
    }

    /**
     * A null list is ignored and the current data stays in view; any other list is stored as is,
     * not copied.
     */
    public void setTemporaryData(List<ZxSectionData> data) {
        if (data != null) {
            mData = data;
        }
    }

    @Override
    public int sectionCount() {
        return mData.size();
    }

    @Override
    public ZxSectionData sectionDataAt(int section) {
        return mData.get(section);
    }

    @Override
    public ZxSectionViewHolder sectionViewHolder(ViewGroup parent, int sectionType, SectionListDelegate delegate) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ZxSectionViewHolder.LayoutRes, parent, false);
        return new ZxSectionViewHolder(view, delegate);
    }

    @Override
    public int cellCountIn(int section) {
        SectionData data = mData.get(section);
        // A collapsed section reports zero cells, so only its header is shown; for example, an
        // open section with 5 items reports 5, and the same section closed reports 0.
        return data.isOpen ? data.items.size() : 0;
    }

    @Override
    public ZxCellData cellDataAt(int section, int index) {
        // index must be below cellCountIn(section), which limits it to the open sections.
        return mData.get(section).items.get(index);
    }

    @Override
    public ZxCellAddViewHolder cellViewHolder(ViewGroup parent, int cellType, SectionListDelegate delegate) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ZxCellAddViewHolder.LayoutRes, parent, false);
        return new ZxCellAddViewHolder(view, delegate);
    }

    @Override
    public void insertData(int fromSection, int fromCell, int toSection, int toCell) {

    }

    @Override
    public int removeData(int section, int cell) {
        return 0;
    }

    @Override
    public List<ZxSectionData> dragResult() {
        return mData;
    }
}
