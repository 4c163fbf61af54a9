/*
 * Declares the operations for setting up a WebView, loading a page and running script. It also
 * holds WebDelegate, which receives requests to open one or many pages, and WebModel, a Parcelable
 * carrying one page's title, path and navBack.
 */
package com.talvivex.android.libtc.slide.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import java.util.List;

public interface WebEntity
{
    void initializeWebView(WebView webView);

    void loadWebPage(WebView webView, String path);

    void executeJavaScript(WebView webView, String jsCode);

    /**
     * The URL scheme prefix that makes a WebView run the rest of the URL as script.
     */
    String JsExePrefix = "javascript:";

    interface WebDelegate
    {
        void entityOpenMultiplePage(List<WebModel> models);

        void entityOpenSinglePage(WebModel model);
    }

    class WebModel implements Parcelable
    {
        public String title;

        public String path;

        /** By default it's 1. */
        public byte navBack = 1;

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Writes path, then title, then navBack. createModel must read the fields back in this
            // same order, because Parcel values carry no names.
            dest.writeString(this.path);
            dest.writeString(this.title);
            dest.writeByte(this.navBack);
        }


        protected static WebModel createModel(Parcel in)
        {
            WebModel webModel = new WebModel();
            webModel.path = in.readString();
            webModel.title = in.readString();
            webModel.navBack = in.readByte();

            return webModel;
        }

        protected static WebModel[] createModelArray(int size)
        {
            return new WebModel[ size ];
        }


        /**
         * Android finds this public static field by name to rebuild WebModel objects and arrays
         * from a Parcel.
         */
        public static final Parcelable.Creator<WebModel> CREATOR = new Parcelable.Creator<WebModel>()
        {
            @Override
            public WebModel createFromParcel(Parcel source)
            {
                return WebModel.createModel(source);
            }

            @Override
            public WebModel[] newArray(int size)
            {
                return WebModel.createModelArray(size);
            }
        };
    }


}
