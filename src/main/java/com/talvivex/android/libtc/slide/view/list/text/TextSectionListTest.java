/*
 * Sample data source for a sectioned list of plain text rows. The constructor fills ten sections,
 * and the count, data and holder methods all read that one list, so the indexes passed in refer to
 * its sections and their items. Closing a section through its isOpen flag makes cellCountIn report
 * zero while its items stay in place.
 */
package com.talvivex.android.libtc.slide.view.list.text;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvivex.android.libtc.R;
import com.talvivex.android.libtc.slide.view.list.section.data.CellData;
import com.talvivex.android.libtc.slide.view.list.section.data.SectionData;
import com.talvivex.android.libtc.slide.view.list.section.protocol.SectionListDataSource;
import com.talvivex.android.libtc.slide.view.list.section.protocol.SectionListDelegate;

import java.util.ArrayList;
import java.util.List;

public class TextSectionListTest implements SectionListDataSource
        <CellData, SectionData<CellData>, TextSectionViewHolder, TextCellViewHolder> {

  private List<SectionData<CellData>> sections = new ArrayList<>();

  public TextSectionListTest() {
    for (int i = 0; i < 10; ++i) {
      SectionData<CellData> section = new SectionData<>();
      section.title = "Section: " + i;

      // Sections 0 to 2 get 3 cells and sections 3 to 9 get 6, so 9 + 42 = 51 cells in all.
      int cellCount = i < 3 ? 3 : 6;
      for (int index = 0; index < cellCount; ++index) {
        CellData simpleTextItem = new CellData();
        simpleTextItem.item = "简单文本, 第" + i + "Section中的第" + index + "项";
        // addCellData links the cell to this section so isLast works for the separator.
        section.addCellData(simpleTextItem);
      }

      sections.add(section);
    }
  }

  @Override
  public int sectionCount() {
    return sections.size();
  }

  @Override
  public int cellCountIn(int section) {
    SectionData<CellData> sectionData = sections.get(section);
    // A closed section reports 0 cells; for example, section 4 gives 6 when open and 0 when
    // closed, which collapses it without deleting items.
    return sectionData.isOpen ? sectionData.items.size() : 0;
  }

  @Override
  public TextSectionViewHolder sectionViewHolder(ViewGroup parent, int viewType,
                                                 SectionListDelegate delegate) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.simple_text_section, parent, false);
    return new TextSectionViewHolder(view, delegate);
  }

  @Override
  public TextCellViewHolder cellViewHolder(ViewGroup parent, int viewType,
                                           SectionListDelegate delegate) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.simple_text_item, parent, false);
    return new TextCellViewHolder(view, delegate);
  }

  @Override
  public SectionData<CellData> sectionDataAt(int section) {
    return sections.get(section);
  }

  @Override
  public CellData cellDataAt(int section, int cell) {
    // Indexes items directly, whatever the isOpen flag says.
    return sections.get(section).items.get(cell);
  }

  @Override
  public void insertData(int fromSection, int fromCell, int toSection, int toCell) {
    CellData item = sections.get(fromSection).items.get(fromCell);
    // List.add shifts the item at toCell and every later item one place right; a toCell equal to
    // the size appends.
    sections.get(toSection).items.add(toCell, item);
  }

  @Override
  public int removeData(int section, int cell) {
    sections.get(section).items.remove(cell);
    // Reports one removed item for each call.
    return 1;
  }

  @Override
  public List<SectionData<CellData>> dragResult() {
    return null;
  }
}
