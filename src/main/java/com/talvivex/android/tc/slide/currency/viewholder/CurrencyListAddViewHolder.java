/*
 * Wraps the views of the add-currency screen: a section list and a search field inside the toolbar
 * of the given activity. Each change to the query is passed to the activity through its Action
 * interface for filtering. The search field collapses when the list starts to scroll or the field
 * loses focus, but only while the query is empty. The activity must be an Activity that implements
 * Action; if it is null, no views are found and no listeners are attached.
 */
package com.talvivex.android.tc.slide.currency.viewholder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;

import com.talvivex.android.libtc.slide.view.ErToolbar;
import com.talvivex.android.libtc.slide.view.ViewFunc;
import com.talvivex.android.libtc.slide.view.list.section.SectionListView;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.slide.currency.list.add.ZxListAddDataSource;

import java.lang.ref.WeakReference;

public class CurrencyListAddViewHolder {
    public interface Action {
        void filterList(String filter);
    }

    /**
     * A weak reference does not keep the activity alive; once it is cleared, query changes are no
     * longer passed on.
     */
    private WeakReference<Action> mActionRef;

    private SectionListView mListV;

    private ErToolbar mToolBar;
    private SearchView mSearchV;

    /**
     * Records whether the toolbar search is shown. It changes only through displaySearch, and the
     * scroll listener checks it before collapsing the search.
     */
    private boolean isSearchViewExpanded;

    public <T extends Activity & Action> CurrencyListAddViewHolder(T activity) {
        if (activity != null) {
            activity.setTitle(R.string.title_activity_currency_add);

            mListV = ViewFunc.findView(activity, R.id.slv_add);

            mToolBar = ViewFunc.findView(activity, R.id.toolbar);
            mSearchV = ViewFunc.findView(mToolBar, R.id.sv);

            // Listeners are attached before mActionRef is set; the null check in onQueryTextChange
            // covers a query change that arrives in between.
            attachEvents();
            mActionRef = new WeakReference<>(activity);
        }
    }

    public void displaySearch(boolean show) {
        mToolBar.displaySearch(show);
        isSearchViewExpanded = show;
    }

    public void setSectionListDataSource(ZxListAddDataSource dataSource) {
        mListV.setSectionListDataSource(dataSource);
    }

    public void reloadList() {
        mListV.notifyDataSetChanged();
    }

    private void attachEvents() {
        mListV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any state other than idle, such as dragging or settling, collapses an empty
                // search; a non-empty query keeps the search open so its filtered results stay
                // visible.
                if(newState != RecyclerView.SCROLL_STATE_IDLE) {
                    if(isSearchViewExpanded && TextUtils.isEmpty(mSearchV.getQuery())) {
                        displaySearch(false);
                    }
                }
            }
        });

        mSearchV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && TextUtils.isEmpty(mSearchV.getQuery())) {
                    displaySearch(false);
                }
            }
        });

        mSearchV.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is consumed and does nothing more, because filtering already happens
                // on every text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Called on every keystroke, including when the query is cleared, so the activity
                // receives the empty query as well.
                if (mActionRef != null && mActionRef.get() != null) {
                    mActionRef.get().filterList(newText);
                }
                return true;
            }
        });
    }
}
