/*
 * Backs a sectioned, drag-to-reorder list with an ordered list of sections and a map from section
 * title to the same section objects. addCellData finds a section by title or creates one; the list
 * view reads counts, data and new view holders through the other methods to draw rows. It calls
 * insertData and removeData while moving or deleting rows, and dragResult returns the live section
 * list after a reorder. A closed section reports no cells, so only its header is drawn.
 */
package com.talvivex.android.tc.slide.currency.list.drag;

import android.text.TextUtils;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZxListDragDataSource
        implements SectionListDataSource<ZxCellData, ZxSectionData, ZxSectionViewHolder, ZxCellDragViewHolder> {
    /**
     * Sections in display order. The constructor copies the caller's list into a new ArrayList, so
     * adding or removing sections does not change the caller's list, but the section objects
     * themselves are shared.
     */
    private List<ZxSectionData> mData;

    /**
     * Must stay in step with mData. If two input sections share a title, both stay in the list but
     * the map keeps only the later one.
     */
    private Map<String, ZxSectionData> mDataMap;

    public ZxListDragDataSource(List<ZxSectionData> sectionData) {
        mData = new ArrayList<>();
        mDataMap = new HashMap<>();

        if (sectionData != null) {
            mData.addAll(sectionData);
            for(ZxSectionData data : sectionData) {
                mDataMap.put(data.title, data);
            }
        }
    }

    /**
     * An empty title or a null cell is ignored. A section that does not exist yet is created and
     * put at index 0, so newly added sections appear first.
     */
    public void addCellData(String sectionTitle, ZxCellData cellData) {
        if (!TextUtils.isEmpty(sectionTitle) && cellData != null) {
            ZxSectionData sectionData = mDataMap.get(sectionTitle);
            if (sectionData == null) {
                sectionData = new ZxSectionData();
                sectionData.title = sectionTitle;

                mDataMap.put(sectionTitle, sectionData);
                mData.add(0, sectionData);
            }
            sectionData.addCellData(cellData);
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
        // A section with isOpen false reports 0 cells, so its rows are hidden while its header
        // still shows.
        return data.isOpen ? data.items.size() : 0;
    }

    @Override
    public ZxCellData cellDataAt(int section, int index) {
        return mData.get(section).items.get(index);
    }

    @Override
    public ZxCellDragViewHolder cellViewHolder(ViewGroup parent, int cellType, SectionListDelegate delegate) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ZxCellDragViewHolder.LayoutRes, parent, false);
        return new ZxCellDragViewHolder(view, delegate);
    }

    @Override
    public void insertData(int fromSection, int fromCell, int toSection, int toCell) {
        // Adds the source item at the target position without taking it out of its source
        // position. For example, moving cell 2 of section 0 to cell 0 of section 0 leaves the item
        // at index 0 and at index 3 until it is removed separately.
        ZxCellData data = mData.get(fromSection).items.get(fromCell);
        mData.get(toSection).items.add(toCell, data);
    }

    @Override
    public int removeData(int section, int cell) {
        List<ZxCellData> items = mData.get(section).items;
        // The return value counts removed rows: 1 for the cell, or 2 when the section becomes
        // empty and is dropped with its header. For example, removing the only cell of section 1
        // returns 2, and every later section moves down one index.
        items.remove(cell);

        int removeCount = 1;
        if (items.size() == 0) {
            removeCount ++;

            mDataMap.remove(mData.get(section).title);
            mData.remove(section);
        }
        return removeCount;
    }

    @Override
    public List<ZxSectionData> dragResult() {
        // Returns the internal list itself, so later edits to this source show through it.
        return mData;
    }
}
