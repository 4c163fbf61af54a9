/*
 * Holds a row's text plus a link to its owning section, set by addCellData, so isLast can check
 * the row's position.
 */
package com.talvivex.android.libtc.slide.view.list.section.data;

public class CellData {

  public String item;

  private SectionData section;

  public void attachToSection(SectionData section) {
    this.section = section;
  }

  public boolean isLast(){
    return section != null && section.isCellLast(this);
  }

  public SectionData sectionData(){
    return section;
  }
}
