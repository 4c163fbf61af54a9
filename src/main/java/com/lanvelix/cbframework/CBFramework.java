/*
 * Acts as the process-wide entry point of the framework through a single enum instance whose
 * fields hold the Application, network state, data-preparation state, cached bind key and security
 * keyboard. initialization(Application) must run first: it stores the Application, records the
 * start time, captures the network type, registers a connectivity receiver if none is held, then
 * calls reInitialization. reInitialization brings up the subsystems in a fixed order, registers
 * the web servlets, publishes the data-prepare result through CBMessageCenter and, on success,
 * starts StartupThread. Several query methods forward to CBSessionManager or CBResourceManager,
 * and release() undoes the receiver registration.
 */
package com.lanvelix.cbframework;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lanvelix.cbframework.bugreporter.CBBugReporter;
import com.lanvelix.cbframework.common.security.CB3Des;
import com.lanvelix.cbframework.common.util.CBConverter;
import com.lanvelix.cbframework.common.util.CBDeviceUtil;
import com.lanvelix.cbframework.common.util.CBFileOperator;
import com.lanvelix.cbframework.communication.CBHttpClient;
import com.lanvelix.cbframework.device.CBDeviceIdentification;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.log.config.CBLogCfg;
import com.lanvelix.cbframework.menu.CBBusinessManger;
import com.lanvelix.cbframework.menu.CBMenuManager;
import com.lanvelix.cbframework.messagecenter.CBMessageCenter;
import com.lanvelix.cbframework.security.CBSessionManager;
import com.lanvelix.cbframework.securitykeyboard.CBSecurityKeyboard;
import com.lanvelix.cbframework.storage.CBStorageManager;
import com.lanvelix.cbframework.templatemanager.CBResourceManager;
import com.lanvelix.cbframework.templatemanager.CBTemplateManager;
import com.lanvelix.cbframework.webview.servlet.CBServletManager;
import com.lanvelix.cbframework.webview.servlet.impl.CBBrowserServlet;
import com.lanvelix.cbframework.webview.servlet.impl.CBKeyboardServlet;
import com.lanvelix.cbframework.webview.servlet.impl.CBServerServlet;
import com.lanvelix.cbframework.webview.servlet.impl.CBSessionServlet;
import com.lanvelix.cbframework.webview.servlet.impl.CBStorageServlet;

import java.io.InputStream;
import java.util.UUID;

/**
 * CBS框架
 * <p>
 * 　　1. 初始化<br>
 * 　　　　● 通过{@link CBFramework#initialization(Application)}进行初始化。<br>
 * 　　　　● {@link CBFramework#initialization(Application)}必须在访问{@link CBFramework}的任何功能前初始化。<br>
 * 　　　　● {@link CBFramework#initialization(Application)}后，请确保调用{@link CBFramework#release()}。<br>
 * <p>
 * 　　2. 管理功能<br>
 * 　　　　● 消息管理 : {@link CBMessageCenter} <br>
 * 　　　　● Session管理 : {@link CBSessionManager}<br>
 * 　　　　● 模块管理 : {@link CBServletManager}<br>
 * 　　　　● 模板管理 : {@link CBTemplateManager}<br>
 * 　　　　● 存储管理 : {@link CBStorageManager}<br>
 */
public enum CBFramework {
	/**
	 * The only instance; the static methods read and write its fields, so this state is shared
	 * across the process.
	 */
	INSTANCE;
	
	/**
	 * 数据准备状态
	 */
	private int dataPrepareState;
	
	/**
	 * 网络断开
	 */
	public static final int STATE_NET_NULL = 0;

	/**
	 * 网络：GPRS
	 */
	public static final int STATE_NET_MOBILE = 1;

	/**
	 * 网络：WIFI
	 */
	public static final int STATE_NET_WIFI = 2;

	/**
	 * 网络状态
	 */
	int networkState;

	/**
	 * Context
	 */
	private Application application;

	/**
	 * 网络监听器
	 */
	private BroadcastReceiver connectivityReceiver;

	/**
	 * bugReportPrefs
	 */
	private static SharedPreferences bugReportPrefs;

	/**
	 * 绑定键
	 */
	private String bindKey;

	/**
	 * 安全键盘
	 */
	private CBSecurityKeyboard securityKeyboard;

	/**
	 * 当前Session：未初始化
	 */
	public static final int STATE_SESSION_NULL = 0;

	/**
	 * 当前Session：超时
	 */
	public static final int STATE_SESSION_TIMEOUT = 3;

	/**
	 * 当前Session：未登陆
	 */
	public static final int STATE_SESSION_UNLOGIN = 4;

	/**
	 * 当前Session：已登陆
	 */
	public static final int STATE_SESSION_LOGIN = 6;

	/**
	 * 添加监听器
	 * 
	 * @param listener
	 *            —— 监听器
	 */
	public static void addListener(CBFrameworkListener listener) {
		CBMessageCenter.addListener(listener);
	}

	/**
	 * 修改服务器地址
	 * 
	 * @param baseUrl
	 *            —— Url地址
	 */
	public static void changeBaseUrl(String baseUrl) {
		// The old session is logged out and reset and the cookies are cleared before the URLs
		// change, so they are dropped before the new base is used.
		CBSessionManager.logout();
		CBSessionManager.reset();
		CBHttpClient.INSTANCE.getCookieStore().clear();
		// Rebuilds the derived URLs the same way as CBConstant's static block; baseUrl must end
		// with a slash for the paths to join correctly.
		CBConstant.URL_BASE = baseUrl;
		CBConstant.URL_DATA = baseUrl + "cbframework/data/";
		CBConstant.URL_RESOURCEMANIFEST = CBConstant.URL_DATA + CBConstant.FILE_MANIFEST_RESOURCE;
		CBConstant.URL_MENU = CBConstant.URL_DATA + CBConstant.FILE_MENU;

		// The handshake runs on a new thread, so this method returns before it completes.
		Thread handshake = new Thread(new HandshakeRunnable());
		handshake.start();
	}

	/**
	 * 获取Application
	 * 
	 * @return 返回Applcation
	 */
	public static Application getApplication() {
		return INSTANCE.application;
	}

	/**
	 * 获取BindKey
	 * 
	 * @return 返回BindKey
	 */
	public static synchronized String getBindKey() {
		// Cached after the first success; synchronized so that two first callers cannot each
		// generate and store a different key.
		if (INSTANCE.bindKey != null)
			return INSTANCE.bindKey;

		INSTANCE.bindKey = null;
		String bindKeySeed = null;
		String deviceMacAddress = null;
		String deviceImei = null;

		// Without a seed from the session manager, the method returns null and never touches
		// system settings.
		bindKeySeed = CBSessionManager.getBindKey();
		if (bindKeySeed != null) {
			// The seed yields a substring used as the cipher key: for a 10-character seed, 3344 %
			// 10 = 4 and 5566 % 10 = 6, so characters 4 and 5 are taken and then padded with 22
			// zeros to 24 characters.
			int beginIndex = 3344 % bindKeySeed.length();
			int endIndex = 5566 % bindKeySeed.length();
			// The swap keeps beginIndex no greater than endIndex, so substring works whichever
			// remainder is larger.
			if (beginIndex > endIndex) {
				int temp = beginIndex;
				beginIndex = endIndex;
				endIndex = temp;
			}
			String desKey = bindKeySeed.substring(beginIndex, endIndex);
			// 补齐到24字节
			while (desKey.length() < 24) {
				desKey = desKey + "0";
			}

			// The seed doubles as the name of the system setting that holds the Base64 ciphertext,
			// so the same seed on the same device finds the stored value again.
			String encryptValue = Settings.System.getString(INSTANCE.application.getContentResolver(), bindKeySeed);

			// 解密已保存的值
			try {
				// Any exception from decoding or decryption is swallowed and leaves bindKey null,
				// which makes the code below generate a new key.
				byte[] desMessage = CB3Des.decrypt(CBConverter.base64ToBytes(encryptValue), desKey.getBytes());
				INSTANCE.bindKey = new String(desMessage);
			} catch (Exception ex) {
			}

			// 在本地生成密钥
			if (INSTANCE.bindKey == null) {
				deviceMacAddress = CBDeviceIdentification.getLocalMacAddress();
				deviceImei = CBDeviceIdentification.getIMEI();
				deviceMacAddress = deviceMacAddress.replace(":", "");
				// The new key joins the colon-free MAC address, the IMEI and a 32-hex-digit UUID
				// with | separators.
				INSTANCE.bindKey = deviceMacAddress + "|" + deviceImei + "|"
						+ UUID.randomUUID().toString().replace("-", "");
				try {
					encryptValue = CBConverter.bytesToBase64(CB3Des.encrypt(INSTANCE.bindKey.getBytes(), desKey.getBytes()));
					Settings.System.putString(INSTANCE.application.getContentResolver(), bindKeySeed, encryptValue);
				} catch (Exception ex) {
					// If encryption or the settings write throws, the key is discarded instead of
					// being cached unsaved, and the next call generates another one.
					INSTANCE.bindKey = null;
				}
			}
		}
		return INSTANCE.bindKey;
	}

	/**
	 * 获取当前网络状态
	 * 
	 * @return 返回当前网络状态
	 */
	public static int getCurrentNetworkState() {
		return INSTANCE.networkState;
	}

	/**
	 * 获取数据准备状态
	 * 
	 * @return 返回数据准备状态
	 */
	public static int getDataPrepareState() {
		return INSTANCE.dataPrepareState;
	}

	/**
	 * 获取文件内容
	 * 
	 * @param path
	 *            —— 文件路径
	 */
	public static byte[] getFileContent(String path) {
		byte[] fileContent = null;
		try {
			// The path is relative to PATH_RELEASE, so menu.xml reads <filesDir>/release/menu.xml;
			// any exception yields null, which callers must handle.
			fileContent = CBFileOperator.getFileContent(CBConstant.PATH_RELEASE + path);
		} catch (Exception ex) {
		}
		return fileContent;
	}

	/**
	 * 获取文件流
	 * 
	 * @param path
	 *            —— 文件路径
	 */
	public static InputStream getFileStream(String path) {
		InputStream fileStream = null;
		try {
			// Uses the same path resolution and the same null-on-failure rule as getFileContent;
			// the caller must close the returned stream.
			fileStream = CBFileOperator.getFileStream(CBConstant.PATH_RELEASE + path);
		} catch (Exception ex) {
		}
		return fileStream;
	}
	
	/**
	 * 获取握手状态
	 * 
	 * @return 返回握手状态
	 */
	public static int getHandshakeState() {
		
		return CBSessionManager.getHandshakeState();
	}

	/**
	 * 获取初始化状态
	 * 
	 * @return 返回初始化状态
	 */
	public static int getInitState() {

		// FAILED is what remains when data is prepared, the handshake did not fail, and the
		// resource check did fail.
		int state = CBConstant.STATE_FAILED;
		
		if (INSTANCE.dataPrepareState == CBConstant.STATE_DONE) {
			// A failed handshake is tolerated: the result then follows the local resource check
			// alone.
			if (CBSessionManager.getHandshakeState() == CBConstant.STATE_FAILED) {
				state = CBResourceManager.getResourceCheckState();
			} else if (CBResourceManager.getResourceCheckState() != CBConstant.STATE_FAILED) {
				// DONE only when none of handshake, manifest update and resource check is still
				// running; for example, handshake DONE, manifest update DOING and check DONE give
				// DOING.
				if (CBSessionManager.getHandshakeState() != CBConstant.STATE_DOING
						&& CBResourceManager.getResourceManifestUpdateState() != CBConstant.STATE_DOING
						&& CBResourceManager.getResourceCheckState() != CBConstant.STATE_DOING) {
					state = CBConstant.STATE_DONE;
				} else {
					state = CBConstant.STATE_DOING;
				}
			}
		} else {
			// Before preparation finishes, its own state, such as DOING or FAILED, is the result.
			state = INSTANCE.dataPrepareState;
		}
		return state;
	}

	/**
	 * 获取资源检查状态
	 * 
	 * @return 返回资源检查状态
	 */
	public static int getManifestCheckState() {
		
		return CBResourceManager.getResourceCheckState();
	}

	/**
	 * 获取安全键盘
	 * 
	 * @return 返回安全键盘
	 */
	public static CBSecurityKeyboard getSecurityKeyboard() {
		return INSTANCE.securityKeyboard;
	}

	/**
	 * 获取Session状态
	 * 
	 * @return 返回Session状态
	 */
	public static int getSessionState() {
		return CBSessionManager.getSessionState();
	}

	/**
	 * 查询当前网络状态
	 * 
	 * @param needwaitting
	 *            —— 是否需要等待
	 */
	final int queryNetworkState(boolean needwaitting) {
		ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return STATE_NET_NULL;
		}
		
		int state = STATE_NET_NULL;
		// Only mobile or Wi-Fi networks in the CONNECTED state count; any other active type falls
		// through the switch and stays STATE_NET_NULL.
		switch (networkInfo.getType()) {
		case ConnectivityManager.TYPE_MOBILE:
			state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ? STATE_NET_MOBILE : STATE_NET_NULL;
			break;
		case ConnectivityManager.TYPE_WIFI:
			state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ? STATE_NET_WIFI : STATE_NET_NULL;
			break;
		}
		
		return state;
	}
	
	/**
	 * 初始化
	 * 
	 * @param application
	 *            —— Application
	 */
	public static void initialization(Application application) {
		// Stored first because CBConstant's static block reads the Application through
		// getApplication().
		INSTANCE.application = application;
		CBLogCfg.initialization();
		CBLogger.d("---------------------------------------------");
		CBDeviceUtil.initialization();
		CBLogger.d("框架初始化|开始");


		bugReportPrefs = application.getSharedPreferences(CBConstant.FILE_BUGREPORT, Context.MODE_PRIVATE);
		// commit() writes synchronously, so the start time is saved before initialization goes on.
		bugReportPrefs.edit().putLong(CBConstant.KEY_APP_START_TIME, System.currentTimeMillis()).commit();//记录app应用的启动时间

		INSTANCE.networkState = INSTANCE.queryNetworkState(false);
		// The null check stops a second receiver from being registered when initialization runs
		// again before release().
		if (INSTANCE.connectivityReceiver == null) {
			INSTANCE.connectivityReceiver = new ConnectivityReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			INSTANCE.application.registerReceiver(INSTANCE.connectivityReceiver, intentFilter);
		}

		CBFramework.reInitialization();
	}

	/**
	 * 重新初始化CBSession和数据
	 */
	public static void reInitialization() {
		try {
			CBLogger.d("数据准备|开始");
			// While the steps below run, getInitState returns this DOING value.
			INSTANCE.dataPrepareState = CBConstant.STATE_DOING;

			// Forces CBConstant's static block to run before anything below.
			CBConstant.initialization();
			// Message Center
			CBMessageCenter.initialization();

			// 错误上报
			CBBugReporter.initialization();
			// Storage管理
			CBStorageManager.initialization();
			// Session管理
			CBSessionManager.initialization();
			// 文件管理
			CBTemplateManager.initialization();
			// 解包
			CBResourceManager.unpackResource();
			// 数据初始化
			CBResourceManager.initialization();
			//业务数据初始化
			CBBusinessManger.initialization();
			// Menu初始化
			CBMenuManager.initialization();

			// Reached only if no step above threw; the first exception, including one from servlet
			// registration, skips the remaining work and sets FAILED.
			INSTANCE.dataPrepareState = CBConstant.STATE_DONE;
			CBLogger.d("数据准备|结束");

			// Registers five servlets by name; this happens on each successful reInitialization.
			CBServletManager.INSTANCE
					.registServlet("browser.do", new CBBrowserServlet())
					.registServlet("server.do", new CBServerServlet())
					.registServlet("session.do", new CBSessionServlet())
					.registServlet("keyboard.do", new CBKeyboardServlet())
					.registServlet("storage.do", new CBStorageServlet());

		} catch (Exception ex) {
			INSTANCE.dataPrepareState = CBConstant.STATE_FAILED;
			CBLogger.d("数据准备|出错");
		}
		// The event is raised in both outcomes, with the final state as its value.
		CBMessageCenter.riseFrameworkEvent(CBMessageCenter.EVENT_DATA_PREPARE, INSTANCE.dataPrepareState);

		if (INSTANCE.dataPrepareState == CBConstant.STATE_DONE) {
			// StartupThread starts only after a successful preparation.
			new StartupThread().start();
		}
	}

	/**
	 * 释放资源
	 */
	public static void release() {
		// Requires a prior initialization; afterwards getApplication() returns null, and a later
		// initialization registers a fresh receiver.
		INSTANCE.application.unregisterReceiver(INSTANCE.connectivityReceiver);
		INSTANCE.application = null;
		INSTANCE.connectivityReceiver = null;
	}

	/**
	 * 移除监听器
	 * 
	 * @param listener
	 *            —— 监听器
	 */
	public static void removeListener(CBFrameworkListener listener) {
		CBMessageCenter.removeListener(listener);
	}

	/**
	 * 设置安全键盘
	 * 
	 * @param keyboard
	 *            —— 安全键盘
	 */
	public static void setSecurityKeyboard(CBSecurityKeyboard keyboard) {
		INSTANCE.securityKeyboard = keyboard;
	}
}
