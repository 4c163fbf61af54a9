/*
 * Contract that supplies a sectioned list: counts per section, data looked up by section and cell
 * index, header and cell holders built with the delegate, and edits used when rows are dragged or
 * removed.
 */
package com.talvivex.android.libtc.slide.view.list.section.protocol;

import android.view.ViewGroup;

import com.talvivex.android.libtc.slide.view.list.section.data.CellData;
import com.talvivex.android.libtc.slide.view.list.section.data.SectionData;
import com.talvivex.android.libtc.slide.view.list.section.viewholder.CellViewHolder;
import com.talvivex.android.libtc.slide.view.list.section.viewholder.SectionViewHolder;

import java.util.List;

public interface SectionListDataSource
        <CData extends CellData, SData extends SectionData<CData>,
                SVH extends SectionViewHolder<SData>, CVH extends CellViewHolder<CData>> {

  int sectionCount();

  int cellCountIn(int section);

  /**
   * Holders receive the delegate so their views can call back into the list.
   */
  CVH cellViewHolder(ViewGroup parent, int viewType, SectionListDelegate delegate);

  SVH sectionViewHolder(ViewGroup parent, int viewType, SectionListDelegate delegate);

  SData sectionDataAt(int section);

  CData cellDataAt(int section, int cell);

  void insertData(int fromSection, int fromCell, int toSection, int toCell);

  /**
   * Returns an int count; the sample source returns 1.
   */
  int removeData(int section, int cell);

  List<SData> dragResult();
}
