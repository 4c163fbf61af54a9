/*
 * A sectioned RecyclerView whose cells can be dragged within and between sections, and whose
 * sections can be opened and closed. It builds a SectionListAdapter over the data source and acts
 * as both the adapter's delegate and the DragManager's delegate. Drag moves arrive as flat
 * positions and are converted here to section and cell indexes for the data source. The adapter's
 * arrays are rebuilt after each change, so the next lookup sees the new layout.
 */
package com.talvivex.android.libtc.slide.view.list.section;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.talvivex.android.libtc.slide.view.list.drag.DragManager;
import com.talvivex.android.libtc.slide.view.list.section.data.SectionData;
import com.talvivex.android.libtc.slide.view.list.section.protocol.SectionListDataSource;
import com.talvivex.android.libtc.slide.view.list.section.protocol.SectionListDelegate;

public class SectionListView extends RecyclerView implements DragManager.DragDelegate, SectionListDelegate {

    protected SectionListAdapter mAdapter;

    protected SectionListDataSource mDataSource;

    private DragManager dragManager;


    public SectionListView(Context context) {
        super(context);
        initDragManager(context);
    }

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragManager(context);
    }

    private void initDragManager(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        dragManager = new DragManager(this);
        dragManager.setDelegate(this);
    }

    @Override
    public boolean canCurrentPositionChange(int srcPosition, int desPosition) {
        // Position 0 is the first header and never accepts a drop. On a header, the check goes to
        // the section that would receive the item. Moving up (des not below src) means the section
        // above, so src 5 onto a header at 3 checks position 2; moving down means the header's own
        // section. A closed section refuses the move.
        boolean canChange = true;
        //不当拖拽到第一项
        if (desPosition == 0) {
            canChange = false;
        } else if (mAdapter.isSection(desPosition)) {
            int actualDesPosition = desPosition <= srcPosition ? desPosition - 1 : desPosition;
            int section = mAdapter.getSection(actualDesPosition);
            //当拖拽到某一个区头并且该分区是关闭状态时，不可以交换位置,
            SectionData sectionData = mDataSource.sectionDataAt(section);
            canChange = sectionData.isOpen;
        }
        return canChange;
    }

    @Override
    public boolean cellVisibleAt(int section, int cell) {
        // Hides the cell whose flat position is being dragged.
        int listPosition = mAdapter.getListPosition(section, cell);
        return dragManager.checkCurrentDragPosition(listPosition);
    }

    @Override
    public void insertData(int insertPosition, int whichData) {
        int srcSection = mAdapter.getSection(whichData);
        int srcCell = mAdapter.getCell(whichData);
        int desSection = mAdapter.getSection(insertPosition);
        int desCell = mAdapter.getCell(insertPosition);
        // Dropping onto a header appends to the end of the previous section: with headers at 0 and
        // 3 and two cells in section 0, insertPosition 3 gives section 0, cell 2.
        if (mAdapter.isSection(insertPosition)) {
            desSection--;
            desCell = mDataSource.cellCountIn(desSection);
        }
        if (mAdapter.isSection(insertPosition - 1)) {
            //插入位置的上一项是区头时，插入到该分区的第一个cell
            desCell = 0;
        }
        mDataSource.insertData(srcSection, srcCell, desSection, desCell);
        // Rebuilds at once because DragManager calls removeData next, and removeData looks
        // positions up in these arrays.
        mAdapter.restoreConfigData();
    }

    public void notifyDataSetChanged() {
        if (this.mAdapter != null) {
            this.mAdapter.notifySectionAdapterDataSetChange();
        }

    }

    @Override
    public void removeCell(int section, int cell) {
        int removeCount = this.mDataSource.removeData(section, cell);
        // Computed before the rebuild, while the arrays still hold the old layout: cell 0 of a
        // section headed at 3 is at 4, and with removeCount 1 the range starts at 4.
        int listPosition = this.mAdapter.getListPosition(section, cell) - removeCount + 1;
        mAdapter.restoreConfigData();
        this.mAdapter.notifyItemRangeRemoved(listPosition, removeCount);
        // Rebinds from one row above the removed range through the last visible row.
        int startPosition = listPosition > 0 ? listPosition - 1 : listPosition;
        int endPosition = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        this.mAdapter.notifyItemRangeChanged(startPosition, endPosition - startPosition + 1);
    }

    @Override
    public void removeData(int removePosition) {
        int section = mAdapter.getSection(removePosition);
        int cell = mAdapter.getCell(removePosition);
        mDataSource.removeData(section, cell);
        mAdapter.restoreConfigData();
    }

    @Override
    public boolean sectionVisibleAt(int section) {
        // Headers stay visible during a drag.
        return true;
    }

    public void setSectionListDataSource(SectionListDataSource dataSource) {
        if (dataSource == null) {
            return;
        }
        SectionListAdapter adapter = new SectionListAdapter();
        adapter.setSectionListDataSource(dataSource);
        adapter.setDelegate(this);
        setAdapter(adapter);
        this.mDataSource = dataSource;
        this.mAdapter = adapter;
        setOnDragListener(this.dragManager);
    }

    @Override
    public void toggleSection(int section) {
        SectionData sectionData = mDataSource.sectionDataAt(section);
        //将false设置为true，将true 设置为false
        sectionData.isOpen = !sectionData.isOpen;
        mAdapter.notifySectionAdapterDataSetChange();
    }
}
