/*
 * Holds the framework's shared constants: request and state codes, relative service actions, asset
 * and file names, and server URLs and storage paths that are computed once when the class
 * initializes. The static block reads the raw config resource through
 * CBFramework.getApplication(), so the Application must be stored before this class is first
 * initialized. CBFramework.reInitialization forces that by calling the empty initialization().
 * CBFramework.changeBaseUrl can later rewrite the four non-final URL fields, while the paths and
 * client version stay fixed.
 */
package com.lanvelix.cbframework;

import android.app.Application;

import com.lanvelix.cbframework.common.util.CBStreamOperator;
import com.lanvelix.cbframework.log.CBLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CBConstant {
	/**
	 * CBS默认state
	 */
	public static final int NULL = -1;

	/**
	 * 逻辑FALSE
	 */
	public static final int FALSE = 0;

	/**
	 * 逻辑TRUE
	 */
	public static final int TRUE = 1;

	/**
	 * CBS资源命名空间
	 */
	public static final String NS_RESOURCE = "http://schemas.android.com/apk/res/android";

	/**
	 * FRAMEWORK框架结果字段
	 */
	public static final String RESULT = "result";

	/**
	 * CBS框架路径
	 */
	public static final String FRAMEWORK_SERVICE = "cbframework.do";
	
	public static final String FRAMEWORK_VERSION = "1.0";

	/**
	 * 请求状态：成功
	 */
	public static final int REQUEST_SUCCESS = 0;

	/**
	 * 请求状态：请求参数错误
	 */
	public static final int REQUEST_PARAMETERERROR = 1;

	/**
	 * 请求状态：网络错误
	 */
	public static final int REQUEST_NETWORKUNREACHABLEERROR = 2;

	/**
	 * 请求状态：Session错误
	 */
	public static final int REQUEST_SESSIONSTATEERROR = 3;

	/**
	 * 请求状态：服务器错误
	 */
	public static final int REQUEST_SERVERERROR = 4;

	/**
	 * 请求状态：请求超时
	 */
	public static final int REQUEST_TIMEOUT = 5;

	/**
	 * 请求状态：其他错误
	 */
	public static final int REQUEST_OTHERERROR = 99;

	/**
	 * Handshake地址
	 */
	public static final String URL_HANDSHAKE = String.format("%s?act=handshake", CBConstant.FRAMEWORK_SERVICE);

	/**
	 * Manifest升级地址
	 */
	public static final String URL_MANIFESTUPDATE = String.format("%s?act=update", CBConstant.FRAMEWORK_SERVICE);

	/**
	 * 登录地址
	 */
	public static final String URL_LOGIN = String.format("%s?act=login", CBConstant.FRAMEWORK_SERVICE);

	/**
	 * 登出地址
	 */
	public static final String URL_LOGOUT = String.format("%s?act=logout", CBConstant.FRAMEWORK_SERVICE);

	/**
	 * bugReport文件
	 */
	public static final String FILE_BUGREPORT = "bugreport";

	/**
	 * Bug上报地址
	 */
	public static final String URL_BUGREPORT = String.format("%s?act=bugreport", CBConstant.FRAMEWORK_SERVICE);

	/**
	 * 数据包位置
	 */
	public static final String PATH_DATAFILE = "file:///android_asset/data.zip";

	/**
	 * Manifest名
	 */
	public static final String FILE_MANIFEST_RESOURCE = "resource.json";

	/**
	 * 菜单名
	 */
	public static final String FILE_MENU = "menu.xml";

	/**
	 * 服务器根路径
	 */
	public static String URL_BASE;

	/**
	 * Menu路径
	 */
	public static String URL_MENU;

	/**
	 * Manifest和模板路径
	 */
	public static String URL_DATA;

	/**
	 * Manifest路径
	 */
	public static String URL_RESOURCEMANIFEST;

	/**
	 * 解压路径和备份路径
	 */
	public static final String PATH_RELEASE;

	public static final String PATH_BACKUP;

	// 客户端版本
	public static final String CLIENT_VERSION;

	/**
	 * 框架初始化超时时间（毫秒）
	 */
	public static final int TIMEOUT_FRAMEWORKINIT = 5000;

	/**
	 * 状态：完成：-1000
	 */
	public static final int STATE_COMPLETE = -1000;
	
	/**
	 * 状态：超时：-100
	 */
	public static final int STATE_TIMEOUT = -100;
	
	/**
	 * 状态：取消：-200
	 */
	public static final int STATE_CANCEL = -200;
	
	/**
	 * 状态：进行中：-2
	 */
	public static final int STATE_DOING = -2;

	/**
	 * 状态：成功：0
	 */
	public static final int STATE_DONE = 0;
	
	/**
	 * 状态：未知：-1
	 */
	public static final int STATE_NULL = -1;

	/**
	 * 状态：失败：1
	 */
	public static final int STATE_FAILED = 1;
	
	public static final String BUSINESS = "business";
	
	public static final String FILE_MANIFEST_BUSINESS = BUSINESS + ".xml";
	
	/**
	 * 存放app应用启动时间的Key
	 */
	public static final String KEY_APP_START_TIME = "APPSTARTTIME";
	
	public static final String KEY_ISALLOWREPORT = "ISALLOWREPORT";
	
	static {
		// Starts empty, so if the resource cannot be read, every getProperty below returns null.
		Properties properties = new Properties();
		// A null Application here makes the class fail to initialize, so
		// CBFramework.initialization must have stored it first.
		Application application = CBFramework.getApplication();
		InputStream inputStream = null;
		try {
			inputStream = application.getResources().openRawResource(R.raw.cbframework_config);
			properties.load(inputStream);
		} catch (IOException exception) {
			CBLogger.t(exception);
		} finally {
			// Runs on both paths, so the stream is closed whether or not load succeeded.
			CBStreamOperator.close(inputStream);
		}

		// server_base is joined directly with subpaths, so it must end with a slash: a base of B/
		// gives B/cbframework/data/resource.json and B/cbframework/data/menu.xml. A missing key
		// gives null, which concatenation renders as the text null.
		CBConstant.URL_BASE = properties.getProperty("server_base");
		CLIENT_VERSION = properties.getProperty("client_version");
		URL_DATA = CBConstant.URL_BASE + "cbframework/data/";
		URL_RESOURCEMANIFEST = URL_DATA + CBConstant.FILE_MANIFEST_RESOURCE;
		URL_MENU = URL_DATA + CBConstant.FILE_MENU;
		// Both paths end in a slash so that relative file names can be appended directly.
		PATH_RELEASE = application.getFilesDir() + "/release/";
		PATH_BACKUP = application.getFilesDir() + "/backup/";
	}
	
	/**
	 * Has no body; calling it makes the JVM run the static block if it has not run yet, because
	 * reading this class's compile-time constants does not trigger it.
	 */
	public static void initialization()
	{}
}
