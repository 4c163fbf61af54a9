/*
 * Singleton that installs a default uncaught-exception handler and builds and stores crash reports
 * in the preferences file CBConstant.FILE_BUGREPORT. initialization must run first, because it
 * sets preferences and reportUrl, which createReport, saveReport and BugReportThread all read. The
 * previous default handler is kept in defaultHandler. A report is stored as a JSON string under
 * KEY_REPORT, and BugReportThread later sets KEY_ISREPORTED once the upload succeeds.
 */
package com.lanvelix.cbframework.bugreporter;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.log.CBLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 错误上报：未捕获的异常保存为报告（偏好文件"bugreport"中的REPORT），再上报到reportUrl
 */
public enum CBBugReporter {
	INSTANCE;

	static final String KEY_REPORT = "REPORT";

	static final String KEY_ISREPORTED = "ISREPORTED";

	static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	SharedPreferences preferences;

	Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * null：交给原处理器；""：结束进程；其他：上报地址
	 */
	String reportUrl;

	/**
	 * 安装未捕获异常处理器
	 */
	public static void initialization() {
		// Needs CBFramework to already hold the Application, which supplies the context for the
		// preferences.
		INSTANCE.preferences = CBFramework.getApplication().getSharedPreferences(CBConstant.FILE_BUGREPORT, Context.MODE_PRIVATE);
		INSTANCE.reportUrl = CBConstant.URL_BUGREPORT;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// The instanceof check makes repeated calls harmless: otherwise a second call would record
		// the framework's own handler as defaultHandler and chain it to itself.
		if (!(current instanceof BugReportExceptionHandler)) {
			INSTANCE.defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(new BugReportExceptionHandler(INSTANCE));
		}
	}

	/**
	 * 生成错误报告
	 */
	JSONObject createReport(Thread thread, Throwable throwable) {
		JSONObject report = new JSONObject();
		try {
			StringWriter stackTrace = new StringWriter();
			// printStackTrace into a StringWriter captures the whole trace, including causes, as
			// one string.
			throwable.printStackTrace(new PrintWriter(stackTrace));
			report.put("thread", thread.getName());
			// bug_time is read from the "BUGTIME" preference and is "" when unset; app_start_time
			// falls back to 0 in the same way.
			report.put("bug_time", preferences.getString("BUGTIME", ""));
			report.put("app_start_time", preferences.getLong(CBConstant.KEY_APP_START_TIME, 0));
			report.put("exception_type", throwable.getClass().getName());
			// String.valueOf turns a null message into the text "null", so the key is always
			// present.
			report.put("message", String.valueOf(throwable.getMessage()));
			report.put("stacktrace", stackTrace.toString());
		} catch (JSONException e) {
			CBLogger.t(e);
		}
		return report;
	}

	/**
	 * 同步保存错误报告，进程随后可能被结束
	 */
	void saveReport(JSONObject report) {
		// commit() rather than apply() blocks until the write finishes, so the report survives a
		// process that is killed right afterwards.
		preferences.edit().putString(KEY_REPORT, report.toString()).commit();
	}
}
