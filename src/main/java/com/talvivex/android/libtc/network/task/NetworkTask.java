/*
 * Runs one HTTP or HTTPS request on whichever thread calls run, and reports the outcome to an
 * optional NetworkResult callback on the main thread. run opens the connection and applies the
 * timeouts, the stored headers and any WebView cookie for the URL. It writes the body when addBody
 * has switched the task to posting mode, stores returned cookies, and hands the response stream to
 * the subclass's handleInputStream. Errors record a code and message and post networkFailed. The
 * offline and open-failure paths also post networkDone, while a cancel noticed after the body is
 * written posts networkCanceled instead.
 */
package com.talvivex.android.libtc.network.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;

import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.common.DeviceFunc;
import com.talvivex.android.libtc.network.security.NetworkSecurity;
import com.talvivex.android.libtc.network.delegate.NetworkPostBodyDelegate;
import com.talvivex.android.libtc.network.delegate.NetworkResult;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public abstract class NetworkTask<T extends NetworkResult> implements Runnable
{
    /**
     * Shared by all tasks, so every callback runs on the main looper whatever worker thread
     * executes run.
     */
    protected static final Handler  mainHandler = new Handler(Looper.getMainLooper());

    // 100: plain request, 101: request with a body to post
    protected int       mode            = 100;
    /**
     * Milliseconds; run copies both timeouts onto the connection right after opening it, so set
     * them before run.
     */
    protected int       connectTimeout  = 30000;
    protected int       readTimeout     = 30000;
    protected int       errorCode;
    protected int       progress;
    protected String    errorMsg;
    protected Map<String, String>       headers;
    protected T         callback;
    /**
     * Volatile because cancel may be called from another thread than the one executing run. run
     * checks it only before starting and after the body is written, so a response read already in
     * progress is not interrupted.
     */
    protected volatile boolean   canceled;
    protected URL       url;
    protected NetworkPostBodyDelegate   bodyDelegate;

    public NetworkTask(String url)
    {
        this(url, null);
    }

    /**
     * A malformed URL leaves url null and reports code -100 at once. The default User-Agent and
     * Host headers are added only when the URL parsed.
     */
    public NetworkTask(String url, T callback)
    {
        this.callback = callback;

        try
        {
            this.url = new URL(url);
        }
        catch(MalformedURLException e)
        {
            postFailed(-100, "Abnormal url!");
        }

        headers = new HashMap<>();

        if(this.url != null)
        {
            headers.put("User-Agent", DeviceFunc.getDefaultUserAgent());
            headers.put("Host", this.url.getHost());
        }
    }

    /**
     * Returns null when the callback vetoes the start through networkWillStart, or when the scheme
     * is neither http nor https. It also returns null when opening throws, and only that case
     * posts error -101. HTTPS connections take their socket factory and hostname verifier from the
     * app-wide NetworkSecurity.
     */
    private synchronized HttpURLConnection openConnection()
    {
        HttpURLConnection connection = null;

        String protocol = this.url.getProtocol();

        try
        {
            if((callback == null) || callback.networkWillStart(this))
            {
                if("http".equals(protocol))
                {
                    connection = (HttpURLConnection)this.url.openConnection();
                }
                else if("https".equals(protocol))
                {
                    HttpsURLConnection conn = (HttpsURLConnection)this.url.openConnection();

                    connection = conn;

                    NetworkSecurity sec = WebApp.sharedInstance().networkClient().networkSecurity();

                    conn.setSSLSocketFactory(sec.sslSocketFactory());
                    conn.setHostnameVerifier(sec.hostnameVerifier());
                }
            }
        }
        catch(IOException e)
        {
            connection = null;
            postFailed(-101, "\u670d\u52a1\u8fde\u63a5\u5931\u8d25!");
        }

        return connection;
    }

    /**
     * Acts only in posting mode (101). It enables output and streams the delegate's bytes through
     * a buffer, flushing before the finally block closes it. With mode 101 but no delegate, output
     * is enabled yet nothing is written. IO errors post -103.
     */
    private synchronized void writeBody(final HttpURLConnection connection)
    {
        OutputStream outputStream;
        BufferedOutputStream bufferedOutputStream = null;

        try
        {
            if(this.mode == 101)
            {
                connection.setDoInput(true);
                connection.setDoOutput(true);

                if(this.bodyDelegate != null)
                {
                    outputStream = connection.getOutputStream();
                    bufferedOutputStream = new BufferedOutputStream(outputStream);

                    this.bodyDelegate.write(this, bufferedOutputStream);
                    bufferedOutputStream.flush();
                }
            }
        }
        catch(IOException e)
        {
            postFailed(-103, "Post data error!");
        }
        finally
        {
            closeStream(bufferedOutputStream);
        }
    }

    /**
     * The Closeable returned by the subclass is closed here whether reading succeeds or fails. A
     * socket timeout maps to -104 and any other IO error to -102.
     */
    private void readResponse(HttpURLConnection connection)
    {
        int contentSize = connection.getContentLength();
        Closeable inputStream = null;

        try
        {
            inputStream = handleInputStream(contentSize, connection.getInputStream());
        }
        catch(SocketTimeoutException e)
        {
            postFailed(-104, "\u8fde\u63a5\u8d85\u65f6!");
        }
        catch(IOException e)
        {
            postFailed(-102, "\u5904\u7406\u6570\u636e\u5931\u8d25!");
        }
        finally
        {
            closeStream(inputStream);
        }
    }

    /**
     * size comes from getContentLength and is -1 when the server sends no length. The caller
     * closes the returned Closeable, so a subclass must not expect it to stay open.
     */
    protected abstract Closeable handleInputStream(int size, InputStream inputStream) throws IOException;

    /**
     * Switches to posting mode even for a null delegate. With a delegate, Content-Type and
     * Content-Length come from it, so dataLength must equal the number of bytes write produces.
     */
    public void addBody(NetworkPostBodyDelegate delegate)
    {
        this.mode = 101;
        this.bodyDelegate = delegate;

        if(delegate != null)
        {
            addHeader("Content-Type", delegate.contentType());
            addHeader("Content-Length", String.valueOf(delegate.dataLength()));
        }
    }

    /**
     * Null keys or values are ignored. An existing key is overwritten, so a later call replaces a
     * default such as User-Agent.
     */
    public void addHeader(String key, String value)
    {
        if((key != null) && (value != null))
        {
            this.headers.put(key, value);
        }
    }

    public void cancel()
    {
        canceled = true;
    }

    protected void closeStream(Closeable stream)
    {
        try
        {
            if(stream != null)
            {
                stream.close();
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }

    public int getProgress()
    {
        return progress;
    }

    protected void postCanceled()
    {
        if(callback != null)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.networkCanceled(NetworkTask.this);
                }
            });
        }
    }

    protected void postDone()
    {
        if(callback != null)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.networkDone(NetworkTask.this);
                }
            });
        }
    }

    /**
     * Stores the error before posting, so getErrorCode and getErrorMsg already hold it when
     * networkFailed runs on the main thread. If it is called more than once, the last code wins.
     */
    protected void postFailed(int code, String msg)
    {
        errorCode = code;
        errorMsg = msg;

        if(callback != null)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.networkFailed(NetworkTask.this);
                }
            });
        }
    }

    @Override
    public void run()
    {
        if(canceled)
        {
            Log.e("NetworkTask", "Task is already canceled!");
            return;
        }

        // An offline device fails fast with -99 and still receives networkDone.
        if(!WebApp.sharedInstance().networkClient().networkState().isNetworkActive())
        {
            postFailed(-99, "\u7f51\u7edc\u4e0d\u53ef\u7528.");
            postDone();
            return;
        }

        HttpURLConnection connection;

        try
        {
            connection = openConnection();

            // Throwing here sends a null connection into the same -98 path as a failing timeout
            // setter, with the exception message as the error text.
            if(connection == null)
            {
                throw new Exception("Connection is null!");
            }

            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
        }
        catch(Exception e)
        {
            postFailed(-98, e.getMessage());
            postDone();
            return;
        }

        for(String key : headers.keySet())
        {
            connection.setRequestProperty(key, headers.get(key));
        }

        //Read cookie from cookie manager
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are read and stored under the connection's URL string, so this request shares
        // the WebView cookie store.
        String urlString = connection.getURL().toString();
        String cookie = cookieManager.getCookie(urlString);

        if(cookie != null)
        {
            connection.setRequestProperty("Cookie", cookie);
        }

        writeBody(connection);

        // Once the body is written, a cancel disconnects and reports networkCanceled without
        // networkDone.
        if(canceled)
        {
            connection.disconnect();
            postCanceled();
            return;
        }

        //Save cookie
        List<String> cookies = connection.getHeaderFields().get("Set-Cookie");

        if(cookies == null || cookies.size() == 0)
        {
            cookies = connection.getHeaderFields().get("Set-Cookie2");
        }

        if(cookies != null)
        {
            for(String ck : cookies)
            {
                cookieManager.setCookie(urlString, ck);
            }
        }

        //Read response data
        readResponse(connection);
        // The main-thread handler runs posts in order, so networkDone arrives after any failure
        // callback posted while reading.
        connection.disconnect();

        postDone();
    }
}
