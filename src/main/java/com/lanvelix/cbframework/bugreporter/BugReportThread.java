/*
 * Reads the crash report saved in the reporter's preferences and posts it as request business to
 * the reporter's URL. Once the reply's business passes CBJSONBusinessUtil.isSuccess, it flags the
 * report as reported. The preferences and the URL both come from the reporter held by the
 * BugReportExceptionHandler the thread was built with. Any failure is logged and leaves the flag
 * unset.
 */
package com.lanvelix.cbframework.bugreporter;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.common.util.CBJSONBusinessUtil;
import com.lanvelix.cbframework.communication.CBCommunicationHelper;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.security.CBComPackage;

import org.json.JSONObject;

/**
 * Uploads the saved report as the business of a request to the reporter's URL; a successful reply
 * marks it reported.
 */
class BugReportThread extends Thread {
	final BugReportExceptionHandler handler;

	BugReportThread(BugReportExceptionHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		CBBugReporter reporter = handler.reporter;
		try {
			String report = reporter.preferences.getString(CBBugReporter.KEY_REPORT, null);
			// With no saved report there is nothing to send, and ISREPORTED is left untouched.
			if (report == null) {
				return;
			}
			String url = reporter.reportUrl;
			// Anything starting with "http" (including "https") is used as is; any other value is
			// joined to CBConstant.URL_BASE.
			if (!url.startsWith("http")) {
				url = CBConstant.URL_BASE + url;
			}
			CBComPackage reply = CBCommunicationHelper.businessRequest(url, new JSONObject(report));
			// The reply's business bytes are decoded as UTF-8 JSON. A failed request comes back
			// from businessRequest as error business rather than as an exception, so it reaches
			// this check too.
			JSONObject business = new JSONObject(new String(reply.getDataPackage().getBusiness(), "UTF-8"));
			if (CBJSONBusinessUtil.isSuccess(business)) {
				// commit() writes synchronously, so the flag is on disk before the thread ends.
				reporter.preferences.edit().putBoolean(CBBugReporter.KEY_ISREPORTED, true).commit();
			}
		} catch (Exception e) {
			CBLogger.t(e);
		}
	}
}
