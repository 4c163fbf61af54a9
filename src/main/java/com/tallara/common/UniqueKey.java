/*
 * Holds shared constants for the app: preference keys, the three user-type keys, menu icon
 * settings, login labels and codes, response codes, intent extra keys, payment values and download
 * broadcast actions. Nearly all are literals, but MENUICON_DOWNLOADURL, MENUICON_SAVEURL_HOME and
 * INPUT_NONULL are computed during class initialization. As a result, the first touch of any
 * member runs ApplicationExtension.getInstance() and reads the raw cbframework_config resource, so
 * that application context must already be usable.
 */
package com.tallara.common;

import android.text.Html;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.R;
import com.lanvelix.cbframework.common.util.CBPropertiesFile;

import java.math.BigDecimal;

/**
 * Only static constants are declared here, so the class is read through its fields and never needs
 * an instance.
 */
public class UniqueKey {

	/** 个人网银 **/
	public static final String PERSONALBANK = "personalbank";

	/** 对公 **/
	public static final String LANVELIX = "lanvelix";

	/** 掌中信用卡 **/
	public static final String MOBILEBANK = "mobilebank";

	/** 登录页显示 **/
	public static final String LOGIN_SHOW_PAGE = "Login_show_page";

	/** 掌中信用卡用户密码统计 */
	public static final String MOBILE_MSM_TIME = "mobilebank_msm_time";

	/** 对公用户密码时间统计 */
	public static final String CITIC_SMS_TIME = "lanvelix_sms_time";

	/** 个人用户密码时间统计 */
	public static final String PERSONAL_MSM_TIME = "personalbank_msm_time";

	/** SP中的存放的保持心跳时间间隔的key */
	public static final String SP_KEEP_LINE_TIME = "keeptime";

	/** 所用的menu图标服务器地址 */
	public final static String MENUICON_DOWNLOADURL = new CBPropertiesFile(
					ApplicationExtension.getInstance().getApplicationContext().getResources()
							.openRawResource(R.raw.cbframework_config))
			.getProperty("menu_icon_url");

	/** Menu 图标 类型 */
	public static final String MENU_URLTYPE_NATIVE = "native";

	/**
	 * MENU_URLTYPE_WEB, MENU_URLTYPE_HTML and MENU_URLTYPE_APP join MENU_URLTYPE_NATIVE as the
	 * menu URL type values, so code matching a menu's type should compare against all four.
	 */
	public static final String MENU_URLTYPE_WEB = "web";

	public static final String MENU_URLTYPE_HTML = "html";

	public static final String MENU_URLTYPE_APP = "app";

	/** 新界面参数MAP **/
	public static final String KEY_SERVER = "KEY_SERVER";

	/**
	 * SP_KEY_MAIN_THEME is the preference key, and the next two constants are the values it may
	 * hold for the main screen theme.
	 */
	public static final String SP_KEY_MAIN_THEME = "theme";
	public static final String SP_MAIN_THEME_CIRCLE = "circle";
	public static final String SP_MAIN_THEME_NINE = "nine";

	/**
	 * Both QR content prefixes end with an open data= query parameter, so text appended to them
	 * becomes that parameter's value.
	 */
	public static final String QRCODE_CONTENT_URL = "https://wap.example/CyberpayFOServer/qr/?data=";

	public static final String QRCODE_CONTENT_URL_2 = "https://wap.example/MobileBankCS/qr/?data=";

	// 公交二维码地址
	 public static final String QRCODE_CONTENT_BUS_URL = "menu?bid=%s";

	 /**小额支付最大限额，200*/
	 public static final BigDecimal PAY_SMALLPAY_MAX = new BigDecimal(200.0);
	 
	 /** 支付设备信息*/
	 public static final String PAY_DEVICE_INFO = "1234567890";
	 
	 /**支付通道*/
	 public static final String PAY_CHANNEL_MOBILE = "08";
	 
    /** 应用描述信息查询交易码  */
	 public static final String APPDESC_QUERY = "PECPADCQ";
	 
	 /** 统一登录报文端口  */
	 public static final String LOGIN_PORT = "UUILOGON";

	/**
	 * These strings are user-visible labels for the login screen, not protocol codes.
	 */
	public static final String LOG_WAY = "请选择登录方式";

	public static final String  USER_NAME = "用户名";
	
	public static final String CARD_NUMBER = "卡    号";
	
	public static final String IDENTITY_CARD = "身份证";
	
	public static final String LOGIN_TYPE_CITIC = "";
	
	/**
	 * MAIL_LOG through USERID_LOG are consecutive two-digit string codes, one for each login
	 * identifier kind named by the constant.
	 */
	public static final String LOGIN_TYPE_NET = "9999";
	
	public static final String LOGIN_TYPE_BANK = "9998";
	
	public static final String MAIL_LOG = "10";
	
	public static final String PHONE_LOG = "11";
	
	public static final String NICKNAME_LOG = "12";
	
	public static final String USERID_LOG = "13";
	
	/**
	 * RESPONSE_NULL_DATA_CODE is paired with RESPONSE_NULL_DATA_MSG, which tells the user the
	 * network timed out and to check balance or details for money-moving transactions.
	 */
	public static final String RESPONSE_OK = "AAAAAAA";
	
	public static final String RESPONSE_NULL_DATA_CODE = "FFFFFFF";
	
	public static final String RESPONSE_NULL_DATA_MSG = "网络超时。若动账类交易，请查询余额或明细确认交易是否成功";
	
	/**
	 * These three values tag where a request came from: this app itself, the JS web view, or
	 * another client.
	 */
	public static final String RESOURCE_MYSELF = "myself";
	
	public static final String RESOURCE_JSWEBVIEW = "JSWEBVIEW";
	
	public static final String RESOURCE_OTHERCLIENT = "otherclient";

	/**
	 * These are Intent extra keys, so the sending and receiving sides must use the same constant.
	 */
	public static final String INTENT_KEY_JS_PAY = "js_pay_response";
	
	public static final String INTENT_EXTRO_REQUEST_FROM_JS = "jsPay";

	public static final String INTENT_EXTRO_REQUEST_OBJECT = "request";
	
	/**支付页显示名称*/
	public static final String CITIC_BANK_NAME = "示例银行";

	/**跳转浏览器：手机银行客户端的下载地址，apk名称*/
	public static final String CITIC_BANK_APP_NAME = "CiticMobileBank.apk";
	/**
	 * CITIC_BANK_APP is a package name and CITIC_BANK_APP_PATH the APK download address used with
	 * CITIC_BANK_APP_NAME.
	 */
	public static final String CITIC_BANK_APP = "com.ecitic.bank.mobile";
	public static final String CITIC_BANK_APP_PATH = "https://download.example/mobile/install/MobileApp.apk";
	
	/**发送请求超时自定义状态码*/
	public static final String RESPONSE_SESSION_TIMEOUT = "CPFO010";
	
	/**前台服务下载*/
	public static final String ACTION_SERVICE_DOWNLOAD_DOING = "ACTION_SERVICE_DOWNLOAD_DOING";
	/**
	 * Together with the DOING action, these form three broadcast actions for the foreground
	 * download service's progress, completion and failure.
	 */
	public static final String ACTION_SERVICE_DOWNLOAD_DONE = "ACTION_SERVICE_DOWNLOAD_DONE";
	public static final String ACTION_SERVICE_DOWNLOAD_ERROR = "ACTION_SERVICE_DOWNLOAD_ERROR";
	/**
	 * js 端内安全键盘随机键值坐标随机，true键值随机，false键值按键盘布局预留坐标摆放
	 */
	public static final boolean KEYBOARD_RANDOM = false;
	
	/**菜单图标命名规则*/
	public static final String MENUICON_ANDROID_HOME_S = "_ANDROID_HOME_S.png";
	
	/**菜单图标保存地址*/
	public static final String MENUICON_SAVEURL_HOME = CBConstant.PATH_RELEASE + "image/client/";
	
	/**
	 * Html.fromHtml turns the font tag into a grey-styled CharSequence meaning invalid input; it
	 * is built once at class load and shared by every caller.
	 */
	public static final CharSequence INPUT_NONULL = Html.fromHtml("<font color=#808183>输入非法</font>");
}
