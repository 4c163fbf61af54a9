/*
 * A Toolbar that shows its title in an inflated, centred TextView instead of the base title, and
 * can add a SearchView when the enableSearch attribute is true. Construction first inflates the
 * title, then reads enableSearch and searchHint from ErToolbar_Attr. displaySearch then switches
 * between the title and the search view. In the layout editor, init returns at once, so neither
 * view is inflated there.
 */
package com.talvivex.android.libtc.slide.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.talvivex.android.libtc.R;

public class ErToolbar extends Toolbar
{
    private TextView titleView;

    public ErToolbar(Context context)
    {
        super(context);
        init(context, null);
    }

    public ErToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public ErToolbar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void initTitle()
    {
        // The base constructor may already have called setTitle, which inflated the title.
        if (titleView != null) return;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_toolbar_center_title, this, true);
        titleView = ViewFunc.findView(this, R.id.er_toolbar_title);
    }

    /**
     * Called only when enableSearch is true. The hint comes from searchHint and is null when that
     * attribute is not set.
     */
    private void initSearch(TypedArray typedArray)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_toolbar_search_view, this, true);
        searchView = ViewFunc.findView(this, R.id.sv);
        if (typedArray != null)
        {
            searchView.setQueryHint(typedArray.getString(R.styleable.ErToolbar_Attr_searchHint));
        }
    }

    private void init(Context context, AttributeSet attrs)
    {
        if (isInEditMode()) return;

        initTitle();

        if (attrs != null)
        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ErToolbar_Attr);
            if (typedArray.getBoolean(R.styleable.ErToolbar_Attr_enableSearch, false))
            {
                initSearch(typedArray);
            }
            // A TypedArray must not be read after recycle, so initSearch reads the hint before
            // this line.
            typedArray.recycle();
        }
    }

    /**
     * Stays null unless enableSearch was set, and in that case displaySearch does nothing.
     */
    private SearchView searchView;

    public void displaySearch(boolean enable)
    {
        if (searchView != null)
        {
            titleView.setVisibility(enable ? GONE : VISIBLE);
            searchView.setVisibility(enable ? VISIBLE : GONE);

            if (enable)
            {
                // Expands the SearchView so that its query field is shown, not just its icon.
                searchView.onActionViewExpanded();
            }

        }
    }

    /**
     * The title lives in the centred view, not in the base toolbar title. Null while it is empty,
     * so the action bar still takes the window title.
     */
    @Override
    public CharSequence getTitle()
    {
        return TextUtils.isEmpty(titleView.getText()) ? null : titleView.getText();
    }

    @Override
    public void setTitle(@StringRes int resId)
    {
        titleView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // The base constructor calls this for a title attribute, before init runs.
        initTitle();
        titleView.setText(title);
    }

}
