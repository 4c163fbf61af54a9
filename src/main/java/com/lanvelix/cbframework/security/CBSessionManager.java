/*
 * Holds the client's session state as volatile fields of one enum instance and changes it through
 * static methods. handshake sends the client and framework versions, stores the bind-key seed and
 * session state from a successful reply, and reports the outcome through CBMessageCenter.
 * updateSession records the session id from HTTP responses, which logout needs, and reset clears
 * everything.
 */
package com.lanvelix.cbframework.security;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.common.util.CBJSONBusinessUtil;
import com.lanvelix.cbframework.communication.CBCommunicationHelper;
import com.lanvelix.cbframework.communication.CBHttpRequest;
import com.lanvelix.cbframework.communication.CBHttpResponse;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.messagecenter.CBMessageCenter;

import org.json.JSONObject;

/**
 * Session管理：握手、登出、Session状态及绑定键种子。
 * <p>
 * 握手成功发出Session事件3004(数据为服务器的业务JSONObject)，失败发出3005(数据为错误业务)。
 */
public enum CBSessionManager {
	INSTANCE;

	/** 握手回应中的绑定键种子 */
	private static final String KEY_BINDKEY = "BINDKEY";

	/** 握手回应中的Session状态 */
	private static final String KEY_SESSIONSTATE = "SESSIONSTATE";

	private volatile int handshakeState = CBConstant.STATE_NULL;

	private volatile int sessionState = CBFramework.STATE_SESSION_NULL;

	private volatile String sessionId;

	private volatile String bindKey;

	public static void initialization() {
		reset();
	}

	/**
	 * 在当前线程上与CBConstant.URL_BASE握手
	 */
	public static void handshake() {
		// Marked in progress before the request, so getHandshakeState shows DOING while this
		// thread blocks on the network.
		INSTANCE.handshakeState = CBConstant.STATE_DOING;
		JSONObject business = null;
		try {
			JSONObject request = new JSONObject();
			request.put("CLIENTVERSION", CBConstant.CLIENT_VERSION);
			request.put("FRAMEWORKVERSION", CBConstant.FRAMEWORK_VERSION);
			CBComPackage response = CBCommunicationHelper.businessRequest(CBConstant.URL_HANDSHAKE, request);
			// Any failure, including a missing or non-JSON reply body, is logged and leaves
			// business null, which counts as a failed handshake below.
			business = new JSONObject(new String(response.getDataPackage().getBusiness(), "UTF-8"));
		} catch (Exception e) {
			CBLogger.t(e);
		}

		if (business != null && CBJSONBusinessUtil.isSuccess(business)) {
			// A reply without BINDKEY stores null; without SESSIONSTATE the session counts as not
			// logged in.
			INSTANCE.bindKey = business.optString(KEY_BINDKEY, null);
			INSTANCE.sessionState = business.optInt(KEY_SESSIONSTATE, CBFramework.STATE_SESSION_UNLOGIN);
			INSTANCE.handshakeState = CBConstant.STATE_DONE;
			CBMessageCenter.riseFrameworkEvent(CBMessageCenter.EVENT_SESSION_HANDSHAKE_SUCCESS, business);
		} else {
			INSTANCE.handshakeState = CBConstant.STATE_FAILED;
			CBMessageCenter.riseFrameworkEvent(CBMessageCenter.EVENT_SESSION_HANDSHAKE_FAILED, business);
		}
		// Posted after the 3004 or 3005 event, so session listeners hear first on the main thread.
		// The data is the Integer state, which CBMessageCenter treats as success only for
		// STATE_DONE.
		CBMessageCenter.riseFrameworkEvent(CBMessageCenter.EVENT_HANDSHAKE, INSTANCE.handshakeState);
	}

	/**
	 * 结束服务器上的Session
	 */
	public static void logout() {
		// With no session id recorded from a response there is nothing to end on the server, so no
		// request is sent.
		if (INSTANCE.sessionId == null) {
			return;
		}
		CBCommunicationHelper.businessRequest(CBConstant.URL_LOGOUT, new JSONObject());
		// Set only after the request call returns; the session id and bind key are kept.
		INSTANCE.sessionState = CBFramework.STATE_SESSION_UNLOGIN;
	}

	/**
	 * 清除Session、状态和绑定键种子
	 */
	public static void reset() {
		INSTANCE.sessionId = null;
		INSTANCE.bindKey = null;
		INSTANCE.sessionState = CBFramework.STATE_SESSION_NULL;
		INSTANCE.handshakeState = CBConstant.STATE_NULL;
	}

	/**
	 * 每次HTTP 200后记下服务器的SessionId
	 */
	public static void updateSession(CBHttpRequest request, CBHttpResponse response) {
		String id = response.getSessionId();
		// A response without a session id keeps the previous one.
		if (id != null) {
			INSTANCE.sessionId = id;
		}
	}

	/**
	 * @return 绑定键种子，未握手时为null
	 */
	public static String getBindKey() {
		return INSTANCE.bindKey;
	}

	public static int getHandshakeState() {
		return INSTANCE.handshakeState;
	}

	public static int getSessionState() {
		return INSTANCE.sessionState;
	}
}
