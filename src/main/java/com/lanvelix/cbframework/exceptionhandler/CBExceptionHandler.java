/*
 * Installs itself as the default handler for uncaught exceptions. On a crash, if reporting is
 * allowed in preferences, it builds a JSON report of device and cause data, encrypts it with
 * CBEncrypUtil, writes it to a timestamped ".csh" file under the crash directory, and then kills
 * the process. A later call to postReport reads each stored file back, decrypts it, gzips and
 * Base64-encodes it, and sends it on a background thread. The file is deleted when the server
 * reply counts as success. init should run first so the directory exists and old logs are pruned;
 * the singleton holds the preferences, path and key that every method shares.
 */
package com.lanvelix.cbframework.exceptionhandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.widget.Toast;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.common.exception.CBInvalidParameterException;
import com.lanvelix.cbframework.common.util.CBAppUtil;
import com.lanvelix.cbframework.common.util.CBBase64;
import com.lanvelix.cbframework.common.util.CBDeviceUtil;
import com.lanvelix.cbframework.common.util.CBJSONBusinessUtil;
import com.lanvelix.cbframework.common.util.CBStreamOperator;
import com.lanvelix.cbframework.common.util.CBStringUtil;
import com.lanvelix.cbframework.communication.CBCommunicationHelper;
import com.lanvelix.cbframework.security.CBClientKeyStore;
import com.lanvelix.cbframework.security.CBComPackage;
import com.lanvelix.cbframework.security.CBDataPackage;
import com.lanvelix.cbframework.security.CBSessionManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一异常处理类<br>
 * 此类负责在程序发生crash时收集本地设备的信息并保存，之后上传到指定的服务器
 * 
 * 
 */
public class CBExceptionHandler implements Thread.UncaughtExceptionHandler {


    /** 开始处理crash异常日志URI */
    public static final String EXCEPTIONHANDLER = String.format(
                                                        "%s?act=PEMBCRLG",
                                                        "cbframework.do");


    /** 系统没有获取系统是否被Root状态 */
    private static final int kSystemRootStateUnknow = -1;

    /** 系统未被Root */
    private static final int kSystemRootStateDisable = 0;

    /** 系统已被Root */
    private static final int kSystemRootStateEnable = 1;

    /**
     * Static, so the su lookup result is shared across calls; isRootSystem returns at once after
     * this has been set to the enabled state.
     */
    private static int systemRootState = kSystemRootStateUnknow;

    private Context context = null;

    /**
     * Preferences file "bugreport" holds the ISALLOWREPORT flag and is read for APPSTARTTIME when
     * a report is built.
     */
    private SharedPreferences sp;

    /** crash文件后缀 */
    private static final String CACHETAIL = ".csh";

    /** crash日志空间最大值:MB */
    private static final int CACHE_SIZE = 1;

    /** 默认SD卡剩余空间最小值:MB */
    private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;

    /** 1MB */
    private static final int MB = 1024 * 1024;

    /**
     * 保留的crash日志文件数
     */
    private static final int UPLOAD_CRASH_FILE_NUM = 5;

    // crash文件路径
    private String crashPath = "";

    /**
     * Appended straight to the storage path with no separator, so crashPath is that path string
     * followed by "crash".
     */
    private String FileDir = "crash";

    // 手机崩溃提示信息
    private String crashMsg = "";

    // 是否开启自动清理日志
    private boolean autoClearCrash = true;

    /**
     * Passed to encrypt in saveExceptionToFile and to dencrypt in postReport, so both sides must
     * use the same value for stored files to be read back.
     */
    private String key = "KEY_HERE";

    /**
     * Runs once, when the holder class is first loaded, so CBFramework.getApplication() must
     * already return the application by the first getInstance call.
     */
    private CBExceptionHandler() {
        context = CBFramework.getApplication();
        sp = context.getSharedPreferences("bugreport", Context.MODE_PRIVATE);
        this.crashPath = CBDeviceUtil.getContentStoragePath() + FileDir;
    }


    /**
     * <p>
     * Description:[ Singleton ]
     * </p>
     * 
     * @return CBExceptionHandler
     * @see CBExceptionHandler
     */
    public static CBExceptionHandler getInstance() {
        // Holder idiom: the JVM initialises ExceptionHandlerInstance on first access and
        // serialises class initialisation, so exactly one instance is created.
        return ExceptionHandlerInstance.instance;
    }

    private static class ExceptionHandlerInstance {
        private static CBExceptionHandler instance = new CBExceptionHandler();
    }

    /**
     * 设置崩溃提示信息，注册为默认未捕获异常处理器，并创建crash日志目录
     * 
     * @param msg
     */
    public void init(String msg) {
        this.crashMsg = msg;
        Thread.getDefaultUncaughtExceptionHandler();
        // From here on, an uncaught exception on any thread reaches uncaughtException, which
        // always ends the process.
        Thread.setDefaultUncaughtExceptionHandler(this);
        File dir = new File(crashPath);
        if (!dir.exists()) {
            // Created here so that createNewFile in saveExceptionToFile has a parent directory to
            // write into.
            dir.mkdirs();
        }
        // 开启自动清理日志
        if (autoClearCrash) {
            // Pruning happens once per init, before any new crash file is written.
            autoClearCrash(crashPath);
        }
    }



    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        // When reporting is off, nothing is saved and the process is killed at once.
        if (isAllowReport()) {
            // The save runs on a fresh thread. Looper.prepare and loop give that thread a message
            // queue so the Toast can show, and loop then blocks until the process dies.
            new Thread() {
                @Override
                public void run() {
                    saveExceptionToFile(createExceptionMessage(thread, ex));
                    if (!CBStringUtil.isEmpty(crashMsg)) {
                        Looper.prepare();
                        Toast.makeText(CBFramework.getApplication().getApplicationContext(), crashMsg,
                                Toast.LENGTH_SHORT).show();
                        Looper.loop();
                    }
                }

            }.start();
            try {
                // The crashing thread waits 2000 ms so the writer thread can save the file and
                // show the toast; work still running after that is cut off by the kill below.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
        }
        // killProcess ends this process; System.exit(10) follows as a second exit path.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * 创建异常消息实体
     * 
     * @param ex
     * @return
     */
    private String createExceptionMessage(Thread thread, Throwable ex) {
        // The result is JSON text of the form {"system":{...},"crash":{...}}, or a plain message
        // when ex is null.
        StringBuffer sb = new StringBuffer();
        if (ex == null) {
            sb.append("Throwable is null.");
        } else {
            // ex.getCause() is serialized, or ex itself when it has no cause.
            Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
            if (cause == null) {
                sb.append("CauseBy is null");
            } else {
                JSONObject jo_detail = new JSONObject();
                JSONObject jo_device = new JSONObject();// 设备相关数据
                JSONObject jo_cause = new JSONObject();// crash相关数据

                String causeType = cause.getClass().getName();
                // The full stack trace of the chosen throwable, nested causes included, is
                // captured as text through an in-memory PrintStream.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintStream printStream = new PrintStream(baos);
                cause.printStackTrace(printStream);
                String causeBy = new String(baos.toByteArray());
                CBStreamOperator.close(baos);
                try {
                    jo_device.put("CFBundleExecutable", CBAppUtil.getAppVersionName());
                    // Key strings are written exactly as given here, including the trailing space
                    // in this one.
                    jo_device.put("jailbroken ", isRootSystem());
                    jo_device.put("crash_time", System.currentTimeMillis());
                    // Gives 0 when APPSTARTTIME has never been stored in the bugreport
                    // preferences.
                    jo_device.put("app_start_time", sp.getLong("APPSTARTTIME", 0));
                    jo_device.put("CrashReporterKey", CBDeviceUtil.getIMEI());

                    jo_cause.put("Exception_type", causeType.trim());
                    jo_cause.put("Exception_codes", "");
                    jo_cause.put("diagnosis", causeBy.trim());
                    jo_cause.put("threads", "");
                    jo_cause.put("extra", "");
                    jo_detail.put("system", jo_device);
                    jo_detail.put("crash", jo_cause);
                    sb.append(jo_detail.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * save crash info to file
     * 
     * @param result
     */
    private void saveExceptionToFile(String result) {
        FileOutputStream fos = null;
        // Writes only when at least 10 MB are free on external storage; otherwise the report is
        // dropped without notice.
        if (FREE_SD_SPACE_NEEDED_TO_CACHE <= SdCardFreeSpace()) {
            //同名日志文件已存在时不再写入
            String fileName = crashPath + File.separator + System.currentTimeMillis() + CACHETAIL;
            // Names are millisecond timestamps, so a second save in the same millisecond finds the
            // file existing and writes nothing.
            File file = new File(fileName);
            try {
                if (!file.exists()) {
                    String enStr = CBEncrypUtil.encrypt(result, key);
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    // Encrypted text is written in the platform default charset; readFileToResult
                    // reads it back line by line with the same default.
                    byte[] bytes = enStr.getBytes();
                    int len = bytes.length;
                    fos.write(bytes, 0, len);
                    fos.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CBStreamOperator.close(fos);
            }
        }
    }

    /**
     * 重发数据
     * 
     */
    public void postReport() {
        // Uploads every stored .csh file; each upload runs on its own thread, and this method does
        // not wait for any of them.
        File dir = new File(crashPath);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            if (CBDeviceUtil.isNetworkAvailable()) {
                if (files.length > UPLOAD_CRASH_FILE_NUM) {
                    // Sorted oldest first. With more than 5 files, the first length minus 5 are
                    // deleted; for example, 8 files means indices 0 to 2 go.
                    Arrays.sort(files, new FileLastModifySort());
                    //按修改时间升序删除较早的日志，只保留最新的5个
                    for (int i = 0; i < files.length - UPLOAD_CRASH_FILE_NUM; i++) {
                        // contains is used rather than endsWith, so any name holding ".csh"
                        // anywhere matches.
                        if (files[i].getName().contains(CACHETAIL)) {
                            files[i].delete();
                        }
                    }
                }
                for (final File f : files) {
                    if (f.getName().contains(CACHETAIL)) {
                        String result = readFileToResult(f);
                        // Decrypted back to the JSON report text, which is then gzip-compressed
                        // and Base64-encoded for the CRASHLOG field.
                        String enDetail = new String(CBEncrypUtil.dencrypt(result, key));
                        final JSONObject jsonBusiness = new JSONObject();
                        // 组装数据包
                        CBSessionManager sessoinMgr = CBSessionManager.INSTANCE;
                        CBClientKeyStore clientKey = CBClientKeyStore.INSTANCE;
                        CBComPackage pkg = new CBComPackage(sessoinMgr, clientKey);
                        CBDataPackage dataPackage = pkg.getDataPackage();
                        byte[] content = null;
                        // Without a data package, content stays null and this file is skipped.
                        if (dataPackage != null) {
                            try {
                                content = CBBase64.encode(compress(enDetail.getBytes()));
                                jsonBusiness.put("CRASHLOG", new String(content));
                                dataPackage.setBusiness(jsonBusiness.toString().getBytes());
                            } catch (CBInvalidParameterException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Files whose payload could not be built stay on disk and are retried by
                        // the next postReport call.
                        if (content == null || content.length == 0) {
                            continue;
                        }
                        // f and jsonBusiness are final so this thread can use them; the network
                        // request runs off the calling thread.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                JSONObject business = new JSONObject();
                                CBComPackage pkg = CBCommunicationHelper.businessRequest(EXCEPTIONHANDLER,
                                        jsonBusiness);
                                try {
                                    // The reply's business bytes are parsed as JSON, and the file
                                    // is deleted only when CBJSONBusinessUtil.isSuccess holds, so
                                    // failed uploads are retried on a later call.
                                    business = new JSONObject(new String(pkg.getDataPackage().getBusiness()));
                                    if (business != null && CBJSONBusinessUtil.isSuccess(business)) {
                                        if (f.exists()) {
                                            f.delete();
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }
            }
        }
    }

    /**
     * 设置App是否允许上报crash日志
     * 
     * @param isReport : 是否允许
     */
    public void setReport(boolean isReport) {
        // commit writes synchronously, so the flag is stored before the method returns.
        sp.edit().putBoolean("ISALLOWREPORT", isReport).commit();
    }

    /**
     * 返回App是否允许上报crash日志
     * 
     */
    public boolean isAllowReport() {
        // Defaults to false: until setReport(true) is called, crashes are neither saved nor
        // uploaded.
        return sp.getBoolean("ISALLOWREPORT", false);
    }

    /**
     * read file to string
     * 
     * @param f
     * @return
     */
    private String readFileToResult(File f) {
        FileInputStream fis = null;
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        StringBuffer buffer = new StringBuffer();
        try {
            fis = new FileInputStream(f);
            inputReader = new InputStreamReader(fis);
            bufReader = new BufferedReader(inputReader);
            String line = "";
            // readLine drops line terminators, so a multi-line file comes back joined with no
            // separators.
            while ((line = bufReader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CBStreamOperator.close(bufReader);
            CBStreamOperator.close(inputReader);
            CBStreamOperator.close(fis);

        }
        // Returns whatever was read before an error, or an empty string if the file could not be
        // opened.
        return buffer.toString();
    }

    /**
     * 自动清楚crash日志，在手机已满或者日志量较大时清理
     * 
     * @param crashPath
     */
    private boolean autoClearCrash(String crashPath) {
        // Returns false only when external storage is not mounted; otherwise true, including when
        // the directory cannot be listed.
        boolean result = true;
        int crashDirSize = 0;
        File dir = new File(crashPath);
        File[] files = dir.listFiles();
        if (files == null) {
            return true;
        }
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains(CACHETAIL)) {
                    // Only .csh files count toward the size compared against the 1 MB cap.
                    crashDirSize += files[i].length();
                }
            }
            // Sorted oldest first by last-modified time, so both deletion passes below remove the
            // earliest logs.
            Arrays.sort(files, new FileLastModifySort());
            if (crashDirSize > CACHE_SIZE * MB || FREE_SD_SPACE_NEEDED_TO_CACHE > SdCardFreeSpace()) {
                // Over 1 MB of logs, or under 10 MB free, removes the oldest 40 percent, rounded
                // down; for example, 12 files means indices 0 to 3.
                int removeFactor = (int) (0.4 * files.length);
                for (int i = 0; i < removeFactor; i++) {
                    if (files[i].getName().contains(CACHETAIL)) {
                        files[i].delete();
                    }
                }
            }
            //按修改时间升序删除较早的日志，只保留最新的5个
            if (files.length > UPLOAD_CRASH_FILE_NUM) {
                // This pass then trims to the newest 5, counted over the whole array; for example,
                // 12 files means indices 0 to 6, overlapping the first pass.
                for (int i = 0; i < files.length - UPLOAD_CRASH_FILE_NUM; i++) {
                    if (files[i].getName().contains(CACHETAIL)) {
                        files[i].delete();
                    }
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 获取到SD卡剩余空间
     * 
     * @return
     */
    private int SdCardFreeSpace() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());

        // Gives free space in whole megabytes, truncated. For example, 2,500 blocks of 4,096 bytes
        // is 10,240,000 bytes, about 9.77 MB, which returns 9, below the 10 MB needed to save.
        double sdcardSize =
                (double) sf.getAvailableBlocks() * (double) sf.getBlockSize() / (double) MB;
        return (int) sdcardSize;
    }

    /**
     * Orders files by lastModified ascending, oldest first; equal times compare as 0.
     */
    private class FileLastModifySort implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            return lhs.lastModified() > rhs.lastModified() ? 1 : (lhs.lastModified() == rhs
                    .lastModified() ? 0 : -1);
        }
    }

    /**
     * Reports root when a file named su exists in any listed directory. Only a positive result is
     * cached, so a negative answer repeats the lookup on each call.
     */
    private boolean isRootSystem() {
        if (kSystemRootStateEnable == systemRootState) {
            return true;
        } else if (kSystemRootStateDisable == systemRootState) {
            return false;
        }
        String[] kSuSearchPaths = {"/system/bin/", "system/xbin/", "system/sbin/", "/sbin/",
                "/vendor/bin/"};
        try {

            for (int i = 0; i < kSuSearchPaths.length; i++) {
                String filePath = kSuSearchPaths[i] + "su";
                File f = new File(filePath);
                if (f != null && f.exists()) {
                    systemRootState = kSystemRootStateEnable;
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public byte[] compress(byte[] content) throws IOException {// 压缩
        // Null or empty input returns an empty array rather than an empty GZIP stream.
        if (content == null || content.length == 0) {
            return "".getBytes();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gout = new GZIPOutputStream(out);// 使用默认缓冲区大小创建新的输出流
        gout.write(content);
        // close writes the GZIP trailer, so it must come before toByteArray or the output would be
        // incomplete.
        gout.close();
        return out.toByteArray();
    }

    /**
     * Reverses compress, copying 512-byte chunks until read returns -1; null or empty input gives
     * an empty array.
     */
    public byte[] deCompress(byte[] content) throws IOException {// 解压缩
        if (content == null || content.length == 0) {
            return "".getBytes();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();// 字节数组输出流
        ByteArrayInputStream in = new ByteArrayInputStream(content);// 字节数组输入流
        GZIPInputStream gi = new GZIPInputStream(in);// 使用默认缓冲区大小创建新的输入流
        byte[] buf = new byte[512];
        int num = 0;
        while ((num = gi.read(buf)) >= 0) {
            out.write(buf, 0, num);
        }
        return out.toByteArray();
    }
}
