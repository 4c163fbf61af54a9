/*
 * Callbacks that holders use to query visibility, toggle a section, or remove a cell.
 */
package com.talvivex.android.libtc.slide.view.list.section.protocol;

public interface SectionListDelegate {
  boolean cellVisibleAt(int section, int cell);

  void toggleSection(int section);

  boolean sectionVisibleAt(int section);

  void removeCell(int section, int cell);
}
