/*
 * Base RecyclerView holder whose subclasses fill their views from one data item in bindData.
 */
package com.talvivex.android.libtc.slide.view.list.section.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ViewHolder<D> extends RecyclerView.ViewHolder {

  public ViewHolder(View itemView) {
    super(itemView);
  }

  public abstract void bindData(D data);
}
