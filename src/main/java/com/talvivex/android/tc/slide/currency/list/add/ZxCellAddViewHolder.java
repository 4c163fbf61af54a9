/*
 * Cell row on the add-currency screen that shows a currency name with a plus or check icon.
 * bindData keeps the bound ZxCellData through a weak reference. Tapping the icon on a row not yet
 * of interest marks it as of interest, switches the icon to the check and sends a local broadcast
 * carrying the currency code and its section title. Tapping an already checked row does nothing,
 * so this row can only add and never remove.
 */
package com.talvivex.android.tc.slide.currency.list.add;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.slide.view.ViewFunc;
import com.talvivex.android.libtc.slide.view.list.section.protocol.SectionListDelegate;
import com.talvivex.android.libtc.slide.view.list.section.viewholder.CellViewHolder;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.constant.AppIntentKey;
import com.talvivex.android.tc.slide.currency.list.ZxCellData;

import java.lang.ref.WeakReference;

public class ZxCellAddViewHolder extends CellViewHolder<ZxCellData> implements View.OnClickListener {

    public static int LayoutRes = R.layout.layout_list_currency_cell_add;

    private TextView mTitleTv;
    private View mSepV;
    private ImageView mAddIv;

    /**
     * Held weakly so a recycled holder does not keep a cell alive; onClick reads it again and
     * ignores the tap once it has been cleared.
     */
    private WeakReference<ZxCellData> mCurrentBindDataRef;

    public ZxCellAddViewHolder(View itemView, SectionListDelegate delegate) {
        super(itemView, delegate);
        mTitleTv = ViewFunc.findView(itemView, R.id.tv_cell_add_title);
        mSepV = ViewFunc.findView(itemView, R.id.v_cell_add_sep);
        mAddIv = ViewFunc.findView(itemView, R.id.iv_cell_add);
        mAddIv.setOnClickListener(this);
    }

    @Override
    public void bindData(ZxCellData data) {
        mCurrentBindDataRef = new WeakReference<>(data);
        mTitleTv.setText(data.item);
        mAddIv.setImageResource(data.isInterest() ? R.drawable.ic_currency_check : R.drawable.ic_currency_plus);
        // The separator is hidden under the last cell of its section.
        mSepV.setVisibility(data.isLast() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == mAddIv && mCurrentBindDataRef.get() != null) {
            ZxCellData cellData = mCurrentBindDataRef.get();
            if (!cellData.isInterest()) {
                // The flag is changed on the shared cell object, so the check icon stays if this
                // row is bound again later, because bindData reads the same flag.
                cellData.isInterest = "1";
                mAddIv.setImageResource(R.drawable.ic_currency_check);
                Intent plusIntent = new Intent(AppIntentKey.ListAddCurrencyAction);
                plusIntent.putExtra(AppIntentKey.CurrencyCode, cellData.currencyCode);
                plusIntent.putExtra(AppIntentKey.CurrencySection, cellData.sectionData().title);
                // LocalBroadcastManager delivers only inside this app's process and takes the
                // application instance as its context.
                LocalBroadcastManager.getInstance(WebApp.sharedInstance()).sendBroadcast(plusIntent);
            }
        }
    }
}
