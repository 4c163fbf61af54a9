/*
 * Flattens sections and their cells into one RecyclerView list, where each section is a header row
 * followed by its cells. restoreConfigData walks the data source once and records in sparse arrays
 * the flat position of each header and the section of every flat position; the position helpers,
 * view types and binding all read these arrays. A view type carries a section or cell marker in
 * its high 16 bits and the subclass's own type in the low 16, which onCreateViewHolder splits
 * apart again. The arrays must be rebuilt whenever the data source changes shape.
 */
package com.talvivex.android.libtc.slide.view.list.section;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.talvivex.android.libtc.R;
import com.talvivex.android.libtc.slide.view.list.section.data.CellData;
import com.talvivex.android.libtc.slide.view.list.section.data.SectionData;
import com.talvivex.android.libtc.slide.view.list.section.protocol.SectionListDataSource;
import com.talvivex.android.libtc.slide.view.list.section.protocol.SectionListDelegate;
import com.talvivex.android.libtc.slide.view.list.section.viewholder.CellViewHolder;
import com.talvivex.android.libtc.slide.view.list.section.viewholder.SectionViewHolder;
import com.talvivex.android.libtc.slide.view.list.section.viewholder.ViewHolder;

public class SectionListAdapter<CData extends CellData, SData extends SectionData<CData>, SVH extends SectionViewHolder<SData>, CVH extends CellViewHolder<CData>> extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Zero means not yet computed: getItemCount then rebuilds the arrays, so an empty source is
     * rebuilt on every call.
     */
    private int itemCount;
    private SectionListDataSource<CData, SData, SVH, CVH> dataSource;
    private SectionListDelegate delegate;
    /**
     * Key is a header's flat position and value its section index; keys stay sorted, so index i
     * belongs to section i.
     */
    private SparseIntArray sectionStartPositions = new SparseIntArray();
    /**
     * Maps every flat position, header or cell, to its section index.
     */
    private SparseIntArray sectionIndexByPosition = new SparseIntArray();
    /**
     * Flat position to full view type; 0 marks an empty slot, which no computed type can equal
     * because of the high marker bits.
     */
    private SparseIntArray itemTypeCache = new SparseIntArray();

    /**
     * Recursive binary search over the header keys: with headers at 0, 3 and 7 and position 5,
     * middle index 1 starts at 3 and the next header is at 7, so section 1 is returned.
     */
    private int binarySearchSection(int position, int startIndex, int endIndex) {
        if (startIndex == endIndex) {
            return startIndex;
        }
        int midIndex = startIndex + (endIndex - startIndex) / 2;
        int midStart = sectionStartPositions.keyAt(midIndex);
        if (position < midStart) {
            return binarySearchSection(position, startIndex, midIndex);
        } else if (position >= sectionStartPositions.keyAt(midIndex + 1)) {
            return binarySearchSection(position, midIndex + 1, endIndex);
        }
        return midIndex;
    }

    @Deprecated
    public int findNearestSection(int absolutePosition) {
        return binarySearchSection(absolutePosition, 0, sectionStartPositions.size() - 1);
    }

    public int getCell(int absolutePosition) {
        int section = sectionIndexByPosition.get(absolutePosition);
        // Subtracts the header's position and one more for the header row itself: position 2 in a
        // section starting at 0 is cell 1.
        return absolutePosition - sectionStartPositions.keyAt(section) - 1;
    }

    protected int getCellType(int section, int cell) {
        //(与0xaaaa0000 做或运算,该类型为cell type) & 0xffff 获取remote type
        return 1;
    }

    @Override
    public final int getItemCount() {
        if (dataSource == null) {
            return 0;
        }
        if (itemCount == 0) {
            restoreConfigData();
        }
        return itemCount;
    }

    @Override
    public final int getItemViewType(int position) {
        int viewType = itemTypeCache.get(position);
        if (viewType == 0) {
            if (isSection(position)) {
                //(与0xbbbb0000 做或运算,该类型为section type) & 0xffff 获取remote type
                viewType = 0xbbbb0000 | getSectionType(sectionIndexByPosition.get(position));
            } else {
                int section = sectionIndexByPosition.get(position);
                int cell = position - sectionStartPositions.keyAt(section) - 1;
                //(与0xaaaa0000 做或运算,该类型为cell type) & 0xffff 获取remote type
                viewType = 0xaaaa0000 | getCellType(section, cell);
            }
            itemTypeCache.put(position, viewType);
        }
        return viewType;
    }

    public int getListPosition(int section, int cell) {
        // Inverse of getCell: the header's flat position plus the cell index plus one.
        return sectionStartPositions.keyAt(section) + cell + 1;
    }

    public int getSection(int absolutePosition) {
        return sectionIndexByPosition.get(absolutePosition);
    }

    protected int getSectionType(int section) {
        //(与0xbbbb0000 做或运算,该类型为section type) & 0xffff 获取remote type
        return 1;
    }

    public boolean isSection(int position) {
        // A header position maps to its section index, which is 0 for the first section, so
        // position 0 is checked directly; non-header positions are absent and also read as 0.
        return position == 0 || sectionStartPositions.get(position) > 0;
    }

    public void notifySectionAdapterDataSetChange() {
        sectionStartPositions.clear();
        sectionIndexByPosition.clear();
        itemTypeCache.clear();
        // An itemCount of zero makes the next getItemCount rebuild the arrays lazily.
        itemCount = 0;
        notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        if (dataSource != null) {
            int absoluteViewType = getItemViewType(position);
            // Keeps only the marker bits, to tell header rows from cell rows.
            int sortViewType = absoluteViewType & 0xffff0000;
            if (sortViewType == 0xbbbb0000 && holder instanceof SectionViewHolder) {
                int section = sectionIndexByPosition.get(position);
                // Drag code reads these tags from the view; DragManager uses the position tag.
                holder.itemView.setTag(R.string.tag_list_section, section);
                holder.itemView.setTag(R.string.tag_list_position, position);
                holder.bindData(dataSource.sectionDataAt(section));
                if (delegate != null) {
                    boolean sectionVisible = delegate.sectionVisibleAt(section);
                    holder.itemView.setVisibility(sectionVisible ? View.VISIBLE : View.INVISIBLE);
                }
            } else if (sortViewType == 0xaaaa0000 && holder instanceof CellViewHolder) {
                int section = sectionIndexByPosition.get(position);
                int cell = position - sectionStartPositions.keyAt(section) - 1;
                holder.itemView.setTag(R.string.tag_list_section, section);
                holder.itemView.setTag(R.string.tag_list_cell, cell);
                holder.itemView.setTag(R.string.tag_list_position, position);
                holder.bindData(dataSource.cellDataAt(section, cell));
                if (delegate != null) {
                    boolean cellVisible = delegate.cellVisibleAt(section, cell);
                    holder.itemView.setVisibility(cellVisible ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The low 16 bits hand back the type from getSectionType or getCellType, and the delegate
        // is passed on to the new holder.
        return dataSource == null ? null : ((viewType & 0xffff0000) == 0xbbbb0000 ? dataSource.sectionViewHolder(parent, viewType & 0xffff, delegate) : (dataSource.cellViewHolder(parent, viewType & 0xffff, delegate)));
    }

    public void restoreConfigData() {
        itemCount = 0;
        sectionStartPositions.clear();
        itemTypeCache.clear();
        sectionIndexByPosition.clear();
        int sectionCount = dataSource == null ? 0 : dataSource.sectionCount();
        int absolutePosition = 0;
        for (int section = 0; section < sectionCount; section++) {
            sectionStartPositions.put(absolutePosition, section);
            // Using the array's current size as the key gives consecutive positions from 0. With
            // two sections of 2 and 0 cells, headers land at 0 and 3, positions 0 to 2 map to
            // section 0, position 3 maps to section 1, and itemCount becomes 4.
            sectionIndexByPosition.put(sectionIndexByPosition.size(), section);
            int cellCount = this.dataSource.cellCountIn(section);
            for (int cell = 0; cell < cellCount; cell++) {
                sectionIndexByPosition.put(sectionIndexByPosition.size(), section);
            }
            absolutePosition += cellCount + 1;
        }
        itemCount = absolutePosition;
    }

    public void setDelegate(SectionListDelegate delegate) {
        this.delegate = delegate;
    }

    public void setSectionListDataSource(SectionListDataSource<CData, SData, SVH, CVH> dataSource) {
        // Neither rebuilds the arrays nor notifies; getItemCount rebuilds them lazily while
        // itemCount is 0.
        this.dataSource = dataSource;
    }
}
