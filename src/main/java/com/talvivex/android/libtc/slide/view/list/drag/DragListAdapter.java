/*
 * Adapts a DragListDataSource to a RecyclerView. Item count, view holders and bound data all come
 * from the data source, while an optional DragListDelegate decides for each position whether the
 * row is shown or left invisible. Binding also tags each item view with its adapter position,
 * which DragManager reads back when a drag starts.
 */
package com.talvivex.android.libtc.slide.view.list.drag;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.talvivex.android.libtc.R;
import com.talvivex.android.libtc.slide.view.list.drag.protocol.DragListDataSource;
import com.talvivex.android.libtc.slide.view.list.drag.protocol.DragListDelegate;
import com.talvivex.android.libtc.slide.view.list.drag.viewholder.DragListItemHolder;

public class DragListAdapter<D, VH extends DragListItemHolder<D>, DS extends DragListDataSource<D, VH>> extends RecyclerView.Adapter<VH> {

    private DS dataSource;

    private DragListDelegate delegate;

    public DS getDataSource() {
        return dataSource;
    }

    @Override
    public int getItemCount() {
        return dataSource == null ? 0 : dataSource.dataSize();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // DragManager reads this tag from the dragged view to learn which row is being dragged; it
        // is refreshed on every bind because rows change position as they move.
        holder.itemView.setTag(R.string.tag_list_position, position);
        if (delegate != null) {
            boolean visibleAt = delegate.visibleAt(position);
            holder.itemView.setVisibility(visibleAt ? View.VISIBLE : View.INVISIBLE);
        }
        if (dataSource != null) {
            D d = dataSource.dataAt(position);
            holder.bindData(d);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return dataSource != null ? dataSource.viewHolder(parent, viewType) : null;
    }

    public void setDataSource(DS dataSource) {
        this.dataSource = dataSource;
        // Forces a full rebind so the new source's size and data are shown.
        notifyDataSetChanged();
    }

    public void setDelegate(DragListDelegate delegate) {
        this.delegate = delegate;
    }
}
