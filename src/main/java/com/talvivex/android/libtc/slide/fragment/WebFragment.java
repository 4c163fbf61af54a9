/*
 * A fragment that hosts an ErWebView and acts as the WebDelegate of its WebEntityImpl. Each open
 * request, single or multiple, starts WebSingleActivity with the model or models under the
 * "WebModel" key, using a translation animation. attachWebModel stores the model and passes its
 * path to loadWebPage. onViewCreated passes the stored path again, so a model attached before the
 * view exists is loaded once the view is built.
 */
package com.talvivex.android.libtc.slide.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvivex.android.libtc.R;
import com.talvivex.android.libtc.common.Navigator;
import com.talvivex.android.libtc.slide.activity.WebSingleActivity;
import com.talvivex.android.libtc.slide.entity.WebEntity;
import com.talvivex.android.libtc.slide.entity.WebEntity.WebDelegate;
import com.talvivex.android.libtc.slide.entity.WebEntity.WebModel;
import com.talvivex.android.libtc.slide.entity.WebEntityImpl;
import com.talvivex.android.libtc.slide.view.web.ErWebView;

import java.util.ArrayList;
import java.util.List;

public class WebFragment extends Fragment implements WebDelegate
{
    /**
     * Constructed with this fragment, which implements WebDelegate.
     */
    private WebEntity       webEntity = new WebEntityImpl(this);
    private ErWebView webView;
    private WebModel webModel;

    public void attachWebModel(WebModel webModel)
    {
        // A null model is ignored and leaves any earlier model in place.
        if (webEntity != null && webModel != null)
        {
            this.webModel = webModel;
            webEntity.loadWebPage(webView, webModel.path);
        }
    }

    @Override
    public void entityOpenMultiplePage(final List<WebModel> models)
    {
        if (models != null)
        {
            Navigator.from(getActivity()).to(WebSingleActivity.class, new Navigator.IntentBundleWriter()
            {
                @Override
                public void write(Bundle bundle)
                {
                    // The list is copied because putParcelableArrayList accepts only an ArrayList.
                    bundle.putParcelableArrayList("WebModel", new ArrayList<>(models));
                }
            }).translationInAnim();
        }
    }

    @Override
    public void entityOpenSinglePage(final WebModel model)
    {
        Navigator.from(getActivity()).to(WebSingleActivity.class, new Navigator.IntentBundleWriter()
        {
            @Override
            public void write(Bundle bundle)
            {
                bundle.putParcelable("WebModel", model);
            }
        }).translationInAnim();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept in the field, so later onCreateView calls return the same view
        // without inflating or initializing it again.
        if (webView == null)
        {
            // Arguments must be set before the view is created. A missing IsNested key reads as
            // false and selects normal_web.
            boolean isNested = getArguments().getBoolean("IsNested");

            int layout = isNested ? R.layout.nest_web : R.layout.normal_web;
            // Both layouts need an ErWebView as their root, or this cast fails.
            webView = (ErWebView) inflater.inflate(layout, container, false);
            webEntity.initializeWebView(webView);
        }

        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (webModel != null)
        {
            webEntity.loadWebPage(webView, webModel.path);
        }
    }
}
