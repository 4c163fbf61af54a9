/*
 * Base for section header holders, keeping the list delegate behind a WeakReference for
 * subclasses.
 */
package com.talvivex.android.libtc.slide.view.list.section.viewholder;

import android.view.View;

import com.talvivex.android.libtc.slide.view.list.section.data.SectionData;
import com.talvivex.android.libtc.slide.view.list.section.protocol.SectionListDelegate;

import java.lang.ref.WeakReference;

public abstract class SectionViewHolder<D extends SectionData> extends ViewHolder<D> {

  /**
   * get() can return null once the delegate has been collected, so callers check it before use.
   */
  protected WeakReference<SectionListDelegate> mDelegateRef;

  public SectionViewHolder(View itemView, SectionListDelegate delegate) {
    super(itemView);
    mDelegateRef = new WeakReference<>(delegate);
  }
}
