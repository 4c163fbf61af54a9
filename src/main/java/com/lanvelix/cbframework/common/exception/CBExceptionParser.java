/*
 * Turns an exception into an error code and a readable message, then into error business through
 * CBJSONBusinessUtil. The constructor resolves both values once, and getError only formats them.
 */
package com.lanvelix.cbframework.common.exception;

import com.lanvelix.cbframework.common.util.CBJSONBusinessUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 将任务异常转换为返回给JS的错误业务数据（错误码 + 错误信息）
 */
public class CBExceptionParser {

	private static final String CODE_UNKNOWN = "未知错误";

	private static final Map<String, String> MESSAGES = new HashMap<String, String>();

	static {
		MESSAGES.put("MPCC004", "通信协议错误");
		MESSAGES.put("MPCC005", "网络连接失败");
		MESSAGES.put("MPCC008", "服务器响应异常");
		MESSAGES.put("MPCC011", "网络不可用");
		MESSAGES.put("MPCC012", "读取响应数据失败");
		MESSAGES.put("MPCC013", "响应数据错误");
		MESSAGES.put("MPCC014", "没有响应数据");
		MESSAGES.put("MPCC015", "网络不可用，无法下载文件");
		MESSAGES.put("MPCC016", "无法写入文件");
		MESSAGES.put("MPCC019", "通信超时");
		MESSAGES.put("MPWB022", "无法打开更多页面");
		MESSAGES.put("MPWB023", "页面类型错误");
		MESSAGES.put("MPTM001", "页面地址为空");
	}

	private final String code;

	private final String message;

	public CBExceptionParser(Exception exception) {
		// A CBException with a code takes its message from MESSAGES; an unlisted code such as "X1"
		// becomes its own message, "X1".
		if (exception instanceof CBException && ((CBException) exception).getCode() != null) {
			code = ((CBException) exception).getCode();
			String known = MESSAGES.get(code);
			message = known != null ? known : code;
		} else {
			// Any other exception, and a null one, gets CODE_UNKNOWN as its code; the message is
			// the exception's own text, or CODE_UNKNOWN when there is none.
			code = CODE_UNKNOWN;
			message = exception == null || exception.getMessage() == null ? CODE_UNKNOWN : exception.getMessage();
		}
	}

	/**
	 * 返回错误业务数据，格式由CBJSONBusinessUtil的业务提供者决定
	 */
	public JSONObject getError() throws JSONException {
		return CBJSONBusinessUtil.INSTANCE.getErrorBusiness(code, message);
	}
}
