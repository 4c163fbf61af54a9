/*
 * Holds the header views of the chart layout and fills them with one candle's values. The
 * constructor looks the views up inside the given container and hides the header. CandleChartView
 * shows the header once data is set and calls showEntry whenever the selected or rightmost candle
 * changes.
 */
package com.talvivex.android.libtc.chart.candle;

import android.view.View;
import android.widget.TextView;

import com.talvivex.android.libtc.R;
import com.talvivex.android.libtc.slide.view.ViewFunc;

import libs.com.e.b.d.dd.CandleEntry;
import libs.com.e.b.d.u.Utils;

public class CandleInfoPanel {

    public CandleInfoPanel(View container) {
        // With a null container every view field stays null.
        if (container != null) {
            header = ViewFunc.findView(container, R.id.ll_chart_header);
            // Hidden until CandleChartView.setChartData makes it visible.
            header.setVisibility(View.GONE);

            typeView  = ViewFunc.findView(container, R.id.tv_chart_type);
            dateView  = ViewFunc.findView(container, R.id.tv_chart_date);
            openView  = ViewFunc.findView(container, R.id.tv_chart_open);
            closeView = ViewFunc.findView(container, R.id.tv_chart_close);
            highView  = ViewFunc.findView(container, R.id.tv_chart_high);
            lowView   = ViewFunc.findView(container, R.id.tv_chart_low);

            ma5View  = ViewFunc.findView(container, R.id.tv_chart_ma5);
            ma10View = ViewFunc.findView(container, R.id.tv_chart_ma10);
            ma20View = ViewFunc.findView(container, R.id.tv_chart_ma20);
        }
    }

    public View header;
    public TextView typeView;
    public TextView dateView;
    public TextView openView;
    public TextView closeView;
    public TextView highView;
    public TextView lowView;
    public TextView ma5View;
    public TextView ma10View;
    public TextView ma20View;

    public void showEntry(CandleEntry entry) {
        // A null entry leaves the current texts as they are.
        if (entry != null) {
            // The third extra data object supplies the type label and getData() the date label;
            // either shows as empty text when absent.
            String type = entry.getData3() != null ? entry.getData3().toString() : "";
            typeView.setText(type);
            String date = entry.getData() != null ? entry.getData().toString() : "";
            dateView.setText(date);
            // Open, close, high and low, and the ma5, ma10 and ma20 values, all go through
            // Utils.formatFloatValue.
            openView.setText(Utils.formatFloatValue(entry.getOpen()));
            closeView.setText(Utils.formatFloatValue(entry.getClose()));
            highView.setText(Utils.formatFloatValue(entry.getHigh()));
            lowView.setText(Utils.formatFloatValue(entry.getLow()));
            ma5View.setText(Utils.formatFloatValue(entry.ma5));
            ma10View.setText(Utils.formatFloatValue(entry.ma10));
            ma20View.setText(Utils.formatFloatValue(entry.ma20));
        }
    }
}
