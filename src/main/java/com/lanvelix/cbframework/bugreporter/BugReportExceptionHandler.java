/*
 * Uncaught-exception handler that logs the throwable, stores the crash time with an unreported
 * flag, and saves a report. It then branches on the reporter's URL: null passes the crash to the
 * previous default handler, empty kills the process, and any other value starts an upload thread
 * and kills the process two seconds later.
 */
package com.lanvelix.cbframework.bugreporter;

import android.os.Process;
import android.util.Log;

import com.lanvelix.cbframework.log.CBLogger;

class BugReportExceptionHandler implements Thread.UncaughtExceptionHandler {
	final CBBugReporter reporter;

	BugReportExceptionHandler(CBBugReporter reporter) {
		this.reporter = reporter;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		CBLogger.t(ex);

		Log.d("------------------------catchException", "-----------------------1");

		// commit writes synchronously, so the flags are stored before any kill below.
		CBBugReporter.INSTANCE.preferences.edit().putString("BUGTIME", CBBugReporter.dateFormat.format(System.currentTimeMillis())).putBoolean("ISREPORTED", false).commit();

		// 收集并保存错误报告
		CBBugReporter.INSTANCE.saveReport(CBBugReporter.INSTANCE.createReport(thread, ex));

		if (reporter.reportUrl == null) {
			CBBugReporter.INSTANCE.defaultHandler.uncaughtException(thread, ex);
		}
		else if ("".equals(reporter.reportUrl)) {
			Process.killProcess(Process.myPid());
		}
		else {
			BugReportThread bugReportThread = new BugReportThread(this);
			bugReportThread.start();

			try {
				// An interrupted sleep is ignored, and the process is killed either way.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			Process.killProcess(Process.myPid());
		}
	}
}
