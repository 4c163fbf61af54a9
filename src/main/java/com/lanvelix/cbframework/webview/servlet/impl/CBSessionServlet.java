package com.lanvelix.cbframework.webview.servlet.impl;

import com.lanvelix.cbframework.security.CBSessionManager;
import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.lanvelix.cbframework.webview.servlet.CBSingletonServletBase;

import org.json.JSONObject;

/**
 * session.do: act=state reads the session, act=handshake handshakes again and act=logout ends the
 * session. Each answers {"data":{"sessionState":..,"handshakeState":..}}.
 */
public class CBSessionServlet extends CBSingletonServletBase {
    @Override
    public boolean handleRequest(CBServletRequest servletRequest, CBTask<JSONObject> task) throws Exception {
        String subAction = servletRequest.getParameter("act");
        if ("handshake".equals(subAction)) {
            // Runs on the servlet's executor thread, so the blocking handshake is fine here.
            CBSessionManager.handshake();
        } else if ("logout".equals(subAction)) {
            CBSessionManager.logout();
        } else if (!"state".equals(subAction)) {
            return false;
        }

        JSONObject state = new JSONObject();
        state.put("sessionState", CBSessionManager.getSessionState());
        state.put("handshakeState", CBSessionManager.getHandshakeState());
        JSONObject response = new JSONObject();
        response.put("data", state);
        task.success(response);
        return true;
    }
}
