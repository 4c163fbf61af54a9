package com.tallara.common;

import android.app.Activity;
import android.content.Intent;

import com.tallara.model.UserInfo;

import java.util.ArrayList;

/**
 * Process-wide mutable state held in static fields; every value returns to these defaults whenever
 * the process restarts.
 */
public class Parameters {
	/** 记住用户名标志 */
	public static boolean lanvelix_rememberUserName_flag = false;
	/**
	 * One flag per user type, matching the LANVELIX, MOBILEBANK and PERSONALBANK keys in
	 * UniqueKey.
	 */
	public static boolean mobile_rememberUserName_flag = false;
	public static boolean personal_rememberUserName_flag = false;

	
	/**屏幕宽度*/
	public static int SCREEN_WIDTH = 0;
	/**屏幕高度*/
	public static int SCREEN_HEIGHT = 0;
	
	/** 退出时间 */
	public static long appExitTime = 0;
	
	/** 前后台标志 */
	public static boolean appOnForeground = true;

	
	/**user type*/
	public static String USER_TYPE;

	/** timeout*/
	public static String timeout = "3";

	/** userInfo */
	public static UserInfo userInfo = new UserInfo();

	/** jsPayContent */
	public static String jsPayContent = "";

	/** tonextIntent */
	public static Intent tonextIntent = null;

	/** isScoll */
	public static boolean isScoll = false;
	
	/**
	 * ArrayList has no synchronization, so callers using it from several threads must coordinate.
	 */
	public static ArrayList<Activity> ActivityContainer = new ArrayList<Activity>();

	/** 系统参数信息 */
	public static boolean REQUEST_SYS_PARAMETERS = false;
	public static String recommendIconNameString = "";
	public static String apploadingicourlString = "";
	/**顶部业务菜单图片是否需要更新*/
	public static boolean ifUpdata = true;
}
