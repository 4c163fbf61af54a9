/*
 * Runs on each received broadcast. Only when the network is active does it show a short toast and
 * start MessageService with the resubscribe flag, so the service reconnects using the subjects
 * saved in preferences.
 */
package com.talvivex.android.libtc.network.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.talvivex.android.libtc.WebApp;

public class MessageNetworkChangeBroadcast extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(WebApp.sharedInstance().networkClient().networkState().isNetworkActive())
        {
            Toast.makeText(context, "\u7f51\u7edc\u72b6\u6001\u6539\u53d8, \u5f53\u524d\u72b6\u6001\u53ef\u7528, \u91cd\u65b0\u8ba2\u9605.", Toast.LENGTH_SHORT).show();

            Intent subIntent = new Intent(context, MessageService.class);
            subIntent.putExtra(MessageConstant.MessageReSubScribeKey, true);

            context.startService(subIntent);
        }
    }
}
