/*
 * Builds a sample drag-list data source holding 50 text strings numbered 0 to 49, each shown
 * through a TextViewHolder inflated from simple_text_item.
 */
package com.talvivex.android.libtc.slide.view.list.text;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvivex.android.libtc.R;
import com.talvivex.android.libtc.slide.view.list.drag.protocol.AsDragListDataSource;

import java.util.LinkedList;
import java.util.List;

public class TextTest {

  public static TextDataSource dataSource() {
    List<String> items = new LinkedList<>();
    for (int i = 0; i < 50; ++i) {
      items.add("简单文本, 第" + i + "项");
    }
    return new TextDataSource(items);
  }

  private static class TextDataSource extends AsDragListDataSource {

    public TextDataSource(List<String> items) {
      super(items);
    }

    @Override
    public TextViewHolder viewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      // With attachToRoot false, RecyclerView adds the row itself; the parent only supplies layout
      // params.
      View view = inflater.inflate(R.layout.simple_text_item, parent, false);
      return new TextViewHolder(view);
    }
  }

}
