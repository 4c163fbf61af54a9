/*
 * Groups a title, an open flag and ordered cells; addCellData links each cell back to the section
 * before appending it.
 */
package com.talvivex.android.libtc.slide.view.list.section.data;

import java.util.ArrayList;
import java.util.List;

public class SectionData<C extends CellData> {

  public String title;
  public final List<C> items = new ArrayList<>();
  public boolean isOpen = true;

  public void addCellData(C cell) {
    cell.attachToSection(this);
    items.add(cell);
  }

  public boolean isCellLast(C cell) {
    // Compares by identity, so only the exact object at the end counts; an empty section gives
    // false.
    return items.size() != 0 && items.get(items.size() - 1) == cell;
  }

}
