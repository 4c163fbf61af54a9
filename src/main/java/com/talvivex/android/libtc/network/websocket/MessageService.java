/*
 * Keeps a single WebSocket subscription to a message server and rebroadcasts the received text
 * locally. The static sendMessage and subscribe helpers post to the main thread and start the
 * service with an action intent. onStartCommand then sends a Message over the socket or reconnects
 * with new subjects. Subjects are saved in preferences, so a sticky restart, a resubscribe
 * request, a closed socket or a failed handshake can rebuild the same connection. The socket is
 * static state shared by all instances and read by isSubscribed.
 */
package com.talvivex.android.libtc.network.websocket;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.network.security.NetworkSecurity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.spdy.SpdyMiddleware;
import com.koushikdutta.async.util.Charsets;

public class MessageService extends Service
{
    /**
     * Set only after a successful handshake and cleared in connect before reopening. While it is
     * null, outgoing messages are dropped with an error log.
     */
    private static WebSocket socket;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent arrives when the system restarts this sticky service. That case and a
        // resubscribe request both reconnect with the saved subjects, and do nothing if none were
        // saved.
        if((intent == null) || intent.getBooleanExtra(MessageConstant.MessageReSubScribeKey, false))
        {
            SharedPreferences preferences = getSharedPreferences(MessageConstant.MessageLocalStoreFile, Context.MODE_PRIVATE);

            Set<String> localSubStr = preferences.getStringSet(MessageConstant.SubjectKey, null);

            if(localSubStr != null)
            {
                connect(new ArrayList<>(localSubStr));
            }

            return START_STICKY;
        }

        // A missing action defaults to ActionNone, which, like any unknown code, has no effect.
        Byte action = intent.getByteExtra(MessageConstant.MessageActionKey, MessageConstant.ActionNone);

        if(MessageConstant.ActionSend.equals(action))
        {
            Message msg = intent.getParcelableExtra(MessageConstant.MessageKey);
            sendToSocket(msg);
        }
        else if(MessageConstant.ActionSubscribe.equals(action))
        {
            ArrayList<String> subject = intent.getStringArrayListExtra(MessageConstant.SubjectKey);
            connect(subject);
        }

        return START_STICKY;
    }

    /**
     * No queue: a message sent before the handshake completes is discarded.
     */
    private void sendToSocket(Message msg)
    {
        if(socket == null)
        {
            ErLog.e("\u53d1\u9001\u6d88\u606f\u65f6mWebSocket==null!!!");

            return;
        }

        if(msg == null)
        {
            ErLog.e("\u53d1\u9001\u6d88\u606f\u65f6message==null!!!");

            return;
        }

        String msgStr = msg.toString();

        ErLog.d("Send: " + msgStr);

        socket.send(msgStr);
    }

    private void logMessage(String message)
    {
        ErLog.d(message);
    }

    /**
     * A null list means reuse the saved subjects. An empty result returns before any existing
     * socket is touched. An existing socket has its close callback cleared before closing, so that
     * close does not start a second reconnect.
     */
    private void connect(List<String> subject)
    {
        if(subject == null)
        {
            SharedPreferences pref = getSharedPreferences(MessageConstant.MessageLocalStoreFile, MODE_PRIVATE);

            Set<String> localSubStr = pref.getStringSet(MessageConstant.SubjectKey, null);

            if(localSubStr != null)
            {
                subject = new ArrayList<>(localSubStr);
            }
        }

        if((subject == null) || (subject.size() == 0))
        {
            ErLog.e("\u8ba2\u9605\u4e3b\u9898\u7a7a\u7684!!");
            return;
        }

        if(socket != null)
        {
            ErLog.e("WebSocket\u5df2\u5b58\u5728, close.");

            socket.setClosedCallback(null);
            socket.close();
            socket = null;
        }

        //保存订阅地址
        SharedPreferences preferences = getSharedPreferences(MessageConstant.MessageLocalStoreFile , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Saved before connecting so that retries through connect(null) reuse these subjects. The
        // set drops duplicates and order, so a retry's URL path may list the subjects in a
        // different order than this call.
        editor.putStringSet(MessageConstant.SubjectKey, new HashSet<>(subject)).apply();

        AsyncHttpClient client = AsyncHttpClient.getDefaultInstance();

        // The server address is read from preferences with a built-in default. Only a wss address
        // gets the app's SSL context and trust managers, and if that setup throws, the exception
        // is logged and the connection is still attempted.
        String target = preferences.getString(MessageConstant.SubjectServer, "ws://192.168.10.149:7777");

        //设置验证证书
        if(target.startsWith("wss"))
        {
            try
            {
                SpdyMiddleware middleware = client.getSSLSocketMiddleware();

                NetworkSecurity security = WebApp.sharedInstance().networkClient().networkSecurity();

                middleware.setSSLContext(security.sslContext());
                middleware.setTrustManagers(security.trustManagers());
            }
            catch(Exception e)
            {
                ErLog.exception(e);
            }
        }

        // With subjects a and b, the URL is the target followed by /ws/a/b.
        String url = target + "/ws/" + TextUtils.join("/", subject.toArray());

        client.websocket(url, null, new WebSocketConnectionCallback());
    }

    /**
     * True from a successful handshake until the next connect closes the socket.
     */
    public static boolean isSubscribed()
    {
        return socket != null;
    }

    /**
     * Null arguments are ignored. The intent is built and the service started on the main thread.
     */
    public static void sendMessage(final Context context, final Message message)
    {
        if((context == null) || (message == null))
        {
            return;
        }

        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(context, MessageService.class);

                intent.putExtra(MessageConstant.MessageActionKey, MessageConstant.ActionSend);
                intent.putExtra(MessageConstant.MessageKey, message);

                context.startService(intent);
            }
        });
    }

    public static void subscribe(final Context context, final ArrayList<String> subjects)
    {
        if((context == null) || (subjects == null))
        {
            return;
        }

        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(context, MessageService.class);

                intent.putExtra(MessageConstant.MessageActionKey, MessageConstant.ActionSubscribe);
                intent.putStringArrayListExtra(MessageConstant.SubjectKey, subjects);

                context.startService(intent);
            }
        });
    }

    /**
     * Every close, clean or with an error, reconnects with the saved subjects.
     */
    private class WebSocketCloseCallback implements CompletedCallback
    {
        @Override
        public void onCompleted(Exception e)
        {
            if(e != null)
            {
                ErLog.exception(e);

                logMessage(e.getMessage());
            }
            else
            {
                logMessage("WebSocket is closed!");
            }

            connect(null);
        }
    }

    private class WebSocketPongCallback implements WebSocket.PongCallback
    {
        @Override
        public void onPongReceived(String payload)
        {
            logMessage("Received pong: " + payload);
        }
    }

    private class WebSocketPingCallback implements WebSocket.PingCallback
    {
        @Override
        public void onPingReceived(String payload)
        {
            logMessage("Received ping: " + payload);
        }
    }

    /**
     * Each text frame is rebroadcast locally under MessageHandleAction, with the raw string in
     * MessageHandleStr.
     */
    private class WebSocketTextCallback implements WebSocket.StringCallback
    {
        @Override
        public void onStringAvailable(String s)
        {
            logMessage("Received some string: " + s);

            Intent intent = new Intent(MessageConstant.MessageHandleAction);

            intent.putExtra(MessageConstant.MessageHandleStr, s);
            LocalBroadcastManager.getInstance(WebApp.sharedInstance()).sendBroadcast(intent);
        }
    }

    /**
     * Binary frames are only logged, not broadcast.
     */
    private class WebSocketDataCallback implements DataCallback
    {
        @Override
        public void onDataAvailable(DataEmitter emitter, ByteBufferList data)
        {
            logMessage("Received some data: " + data.readString(Charsets.UTF_8));
        }
    }

    /**
     * After a failure, connect(null) is retried after 3 seconds, with no limit on attempts. On
     * success, all callbacks are installed before the socket is published to the static field.
     */
    private class WebSocketConnectionCallback implements AsyncHttpClient.WebSocketConnectCallback
    {
        @Override
        public void onCompleted(Exception e, WebSocket webSocket)
        {
            if(e != null)
            {
                logMessage("\u8ba2\u9605\u5931\u8d25: " + e.getMessage() + "\n" + "3s\u540e\u91cd\u65b0\u8ba2\u9605.");

                mainHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        connect(null);
                    }
                }, 3 * 1000);

                return;
            }

            logMessage("\u8ba2\u9605\u6210\u529f.");

            webSocket.setDataCallback(new WebSocketDataCallback());
            webSocket.setStringCallback(new WebSocketTextCallback());
            webSocket.setPingCallback(new WebSocketPingCallback());
            webSocket.setPongCallback(new WebSocketPongCallback());
            webSocket.setClosedCallback(new WebSocketCloseCallback());

            socket = webSocket;
        }
    }
}
