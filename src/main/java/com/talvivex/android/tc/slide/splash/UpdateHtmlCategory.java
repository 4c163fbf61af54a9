/*
 * Keeps locally stored HTML templates up to date on a background thread during splash startup. It
 * hashes the local menu file with SHA-1 and sends the hash to the server. If the server reports an
 * update, it downloads the new menu into a .tmp file and compares old and new menus by their url
 * and version attributes. Each changed url is handed to CBTemplateManager with one shared
 * listener, and an atomic counter tracks the outstanding updates. When the counter reaches zero
 * the menu is stored and the activity's afterInitialize runs; the no-update, failure and exception
 * paths also end in afterInitialize.
 */
package com.talvivex.android.tc.slide.splash;

import android.text.TextUtils;

import com.lanvelix.cbframework.CBTemplateUpdateListener;
import com.lanvelix.cbframework.common.util.CBConverter;
import com.lanvelix.cbframework.common.util.CBFileOperator;
import com.lanvelix.cbframework.common.util.CBHash;
import com.lanvelix.cbframework.communication.CBCommunicationHelper;
import com.lanvelix.cbframework.menu.CBMenuManager;
import com.lanvelix.cbframework.security.CBComPackage;
import com.lanvelix.cbframework.templatemanager.CBTemplateManager;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.libtc.common.ResFunc;
import com.talvivex.android.libtc.common.ThreadFunc;
import com.talvivex.android.libtc.network.delegate.simple.ErJsonObject;
import com.talvivex.android.libtc.network.task.NetworkTask;
import com.talvivex.android.tc.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 更新html资源.
 */
class UpdateHtmlCategory {

    /**
     * Charset used both for the downloaded menu text and for the local menu files read back for
     * comparison.
     */
    private static final String FileCharset = "UTF-8";

    /**
     * Activity that receives error messages and the afterInitialize call that ends every path of
     * the check.
     */
    SplashActivity mActivity;

    /** 记录更新html的task数量. */
    private AtomicInteger mUpdateHtmlCount = new AtomicInteger();

    UpdateHtmlCategory(SplashActivity activity)
    {
        mActivity = activity;
    }

    /**
     * Returns at once and runs the check on the thread pool, so callers must wait for
     * afterInitialize rather than for this return.
     */
    void check()
    {
        ThreadFunc.postToThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // An exception thrown here, before the download task is queued, is logged and
                    // still ends with afterInitialize.
                    checkOnSubThread();
                } catch (Exception e) {
                    ErLog.exception(e);

                    mActivity.showErrorMsg("检查html资源失败.");
                    mActivity.afterInitialize();
                }
            }
        });
    }

    private void checkOnSubThread() throws Exception {
        //计算本地menu.xml hash值
        ResFunc resFunc = WebApp.sharedInstance().resFunc();
        String rPath = resFunc.resString(R.string.menu_data_file);

        File dataDir = WebApp.sharedInstance().getFilesDir();
        File currentMenuFile = new File(dataDir, rPath);
        // The menu path with .n appended holds the last finished download; when it exists, it is
        // hashed and compared instead of the base file.
        final File updatedMenuFile = new File(currentMenuFile.getAbsolutePath() + ".n");

        // Default hash sent when no local menu file exists; otherwise it is replaced by the hex
        // SHA-1 of the chosen file's bytes.
        String hash = "123";

        if (updatedMenuFile.exists()) {
            currentMenuFile = updatedMenuFile;
        }

        if (currentMenuFile.exists()) {
            byte [] data = CBFileOperator.getFileContent(currentMenuFile.getAbsolutePath());
            hash = CBConverter.bytesToHex(CBHash.getHashByBytes(CBHash.TYPE_SHA1, data));
        }

        //检查menu.xml是否有更新
        final String baseUrl = resFunc.resString(R.string.url_server_base_normal);
        String checkUrl = resFunc.resString(R.string.url_menu_check, baseUrl, hash);
        final JSONObject hashParams = ErJsonObject.simpleObj("hash", hash);

        final CBComPackage comPackage = CBCommunicationHelper.businessRequest(checkUrl, hashParams);
        String checkResultStr = new String(comPackage.getDataPackage().getBusiness());
        final JSONObject checkResult = new JSONObject(checkResultStr);

        // Only an integer needUpdate of exactly 1 starts a download; a missing key gives 0 from
        // optInt and counts as no update.
        if (1 == checkResult.optInt("needUpdate")) {
            ErLog.i("menu.xml有更新, 下载.");

            // The download is written to a .tmp file beside the current one, so the menu in use is
            // replaced only after the whole response is written.
            final File newMenuFile = new File(currentMenuFile.getAbsolutePath() + ".tmp");
            if (newMenuFile.exists() && (!newMenuFile.delete())) {
                ErLog.d("menu.xml.tmp已存在但删除不了.");
                mActivity.afterInitialize();
                return;
            }

            if (!newMenuFile.createNewFile()) {
                ErLog.d("创建menu.xml.tmp失败.");
                mActivity.afterInitialize();
                return;
            }

            //有更新
            final File cMenuFile = currentMenuFile;
            String updateUrl = resFunc.resString(R.string.url_menu_update, baseUrl);
            // Streams the response into the .tmp file, compares it with the current menu, then
            // moves it to the .n name; a failed request shows an error and ends initialization.
            NetworkTask task = new NetworkTask(updateUrl) {

                @Override
                protected Closeable handleInputStream(int length, InputStream in) throws IOException {
                    InputStreamReader newIn = new InputStreamReader(in, FileCharset);
                    FileWriter fileWriter = new FileWriter(newMenuFile);
                    try {
                        final char buffer[] = new char[8192];
                        int readLength;
                        while ((readLength = newIn.read(buffer)) > 0) {
                            fileWriter.write(buffer, 0, readLength);
                        }

                        fileWriter.flush();
                    } finally {
                        fileWriter.close();
                    }

                    ErLog.d("下载好了menu.xml.tmp, 比较新旧menu.xml.n, 加入更新列表.");
                    // The comparison runs before the rename because the current file is deleted
                    // just below, after which its versions could no longer be read.
                    update(cMenuFile, newMenuFile);

                    // The current file, when there is one, is deleted first, and the rename runs
                    // only if it is gone. On failure .tmp stays where it is.
                    if ((cMenuFile.delete() || !cMenuFile.exists()) && newMenuFile.renameTo(updatedMenuFile)) {
                        ErLog.d("menu.xml.tmp -> menu.xml.n完成");
                    } else {
                        ErLog.d("menu.xml.tmp -> menu.xml.n失败.");
                    }

                    return newIn;
                }

                @Override
                protected void postFailed(int code, String msg) {
                    super.postFailed(code, msg);

                    mActivity.showErrorMsg("检查更新html出现错误.");
                    mActivity.afterInitialize();
                }
            };

            WebApp.sharedInstance().networkClient().execute(task);

        } else {
            ErLog.d("menu.xml没有更新.");
            mActivity.afterInitialize();
        }
    }

    /**
     * Queues an update for every url whose new version differs from the current one, including
     * urls absent from the current menu, since a null never equals a string. Example: current
     * {a:1, b:2} and new {a:1, b:3, c:1} queue b and c and set the counter to 2. Urls found only
     * in the current menu are ignored.
     */
    private void update(File currentMenu, File newMenu) {
        Map<String, String> currentMenuDict = getMenuDict(currentMenu);
        Map<String, String> newMenuDict = getMenuDict(newMenu);
        final Map<String, String> needUpdateDict = new HashMap<>();

        Iterator<String> keyIterator = newMenuDict.keySet().iterator();
        while (keyIterator.hasNext()) {
            String url = keyIterator.next();
            String currentVersion = currentMenuDict.get(url);
            String newVersion = newMenuDict.get(url);
            if (!newVersion.equals(currentVersion)) {
                ErLog.d(url + "有新版本, cv: " + currentVersion + " nv: " + newVersion);
                needUpdateDict.put(url, newVersion);
            }
        }

        int needUpdateCount = needUpdateDict.size();
        // The counter is set before the first updateTemplate call, so each callback decrements
        // from the full count.
        mUpdateHtmlCount.set(needUpdateCount);
        ErLog.d("一共有" + needUpdateCount + "个html需要更新.");

        // With nothing to update, one success callback is fired directly; it takes the counter
        // from 0 to -1, which still passes the <= 0 check and finishes initialization.
        if (0 == needUpdateCount) {
            mHtmlUpdateListener.onSuccess();
        }

        keyIterator = needUpdateDict.keySet().iterator();
        while (keyIterator.hasNext()) {
            String url = keyIterator.next();
            String newVersion = needUpdateDict.get(url);

            CBTemplateManager.updateTemplate(url, newVersion, mHtmlUpdateListener);
        }
    }

    /**
     * Reads the file as UTF-8 and parses it. Any failure, such as a missing file, is logged and
     * returns an empty map, which makes every url of the other menu count as changed.
     */
    private Map<String, String> getMenuDict(File menuFile) {
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(menuFile);
            InputStreamReader reader = new InputStreamReader(fileStream, FileCharset);
            return getMenuDict(reader);
        } catch (Exception e) {
            ErLog.e("读取" + menuFile.getAbsolutePath() + "失败.");
            ErLog.exception(e);
        } finally {
            closeCloseable(fileStream);
        }

        return Collections.emptyMap();
    }

    /**
     * Collects url and version attribute pairs from start tags at any depth. A tag adds an entry
     * only when both attributes are non-empty, and a later tag with the same url overwrites the
     * earlier version. On a parse or read error, the pairs gathered so far are returned.
     */
    private Map<String, String> getMenuDict(Reader in) {
        Map<String, String> menuDict = new HashMap<>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String key = "";
                    String value = "";

                    int size = parser.getAttributeCount();
                    for(int i = 0; i < size; i++) {
                        String attrName = parser.getAttributeName(i);
                        if ("url".equals(attrName)) {
                            key = parser.getAttributeValue(i);
                        } else if ("version".equals(attrName)) {
                            value = parser.getAttributeValue(i);
                        }

                        // This check runs after each attribute, so the loop stops as soon as both
                        // values are found and skips the tag's remaining attributes.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            menuDict.put(key, value);
                            break;
                        }
                    }
                }

                eventType = parser.next();
            }

        } catch (XmlPullParserException | IOException e) {
            ErLog.exception(e);
        }

        return menuDict;
    }

    /**
     * Close errors are logged and swallowed, so closing does not change what getMenuDict returns.
     */
    private void closeCloseable(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            ErLog.exception(e);
        }
    }

    //更新html结果回调
    private CBTemplateUpdateListener mHtmlUpdateListener = new CBTemplateUpdateListener() {
        @Override
        public void onFailed(int exceptionCode) {
            super.onFailed(exceptionCode);
            didUpdateHtml();
        }

        @Override
        public void onSuccess() {
            super.onSuccess();
            didUpdateHtml();
        }

        private void didUpdateHtml() {
            // Only the last callback finishes the round. With 3 queued templates the counter goes
            // 3, 2, 1, 0, and only the third callback stores the menu and calls afterInitialize.
            // Failures count the same as successes.
            if (mUpdateHtmlCount.decrementAndGet() <= 0) {
                CBMenuManager.storeMenu();
                mActivity.afterInitialize();
            }

            ErLog.d("更新了一个html, 还有" + mUpdateHtmlCount.get());
        }
    };
}
