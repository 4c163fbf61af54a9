/*
 * Runs the task's HttpPost through CBCommunicationHelper.execHttpPost, decodes the returned
 * package's business bytes as UTF-8 and parses them as JSON; with no package, empty text or any
 * exception (logged), the result is null.
 */
package com.lanvelix.cbframework.communication;

import com.lanvelix.cbframework.common.util.CBStringUtil;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.security.CBComPackage;

import org.json.JSONObject;

/**
 * 执行http请求的任务 
 */
class CBHttpPostTask extends CBHttpTask {

	@Override
	public JSONObject doTask() {
		JSONObject data = null;
		try {
			CBComPackage comPackage = CBCommunicationHelper.execHttpPost(getHttpPost());
			if (comPackage!= null) {
				byte[] bodyData = comPackage.getDataPackage().getBusiness();
				String jsonString = new String(bodyData, "UTF-8");
				if (!CBStringUtil.isEmpty(jsonString)) {
					data = new JSONObject(jsonString);
				}
			}
		} catch (Exception e) {
			CBLogger.t(e);
		}
		return data;
	}
}
