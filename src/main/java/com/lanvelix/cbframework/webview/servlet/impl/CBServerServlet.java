/*
 * Forwards a bridge request to the server as an HTTP POST and answers with the server's business
 * payload. The target is the normalized URL from CBServletRequest and the body is the request's
 * data object. The reply's business bytes are parsed as JSON and sent back under "data".
 */
package com.lanvelix.cbframework.webview.servlet.impl;

import com.lanvelix.cbframework.communication.CBCommunicationHelper;
import com.lanvelix.cbframework.communication.CBHttpTask;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.security.CBComPackage;
import com.lanvelix.cbframework.taskexecutor.CBTask;
import com.lanvelix.cbframework.webview.servlet.CBServletRequest;
import com.lanvelix.cbframework.webview.servlet.CBSingletonServletBase;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class CBServerServlet extends CBSingletonServletBase {
    @Override
    public boolean handleRequest(CBServletRequest servletRequest, CBTask<JSONObject> task) {
    	CBLogger.d("------->CBServerServlet");
        JSONObject jsonBusiness;
        try {
            jsonBusiness = servletRequest.getData();
        } catch(Exception e) {
            jsonBusiness = new JSONObject();
        }
        // A missing data object is sent as an empty JSON object rather than null.
        if (jsonBusiness == null)
            jsonBusiness = new JSONObject();

        CBLogger.d("------->jsonBusiness==" + jsonBusiness.toString());

        JSONObject jsonResponse = new JSONObject();
        String url = servletRequest.getUrl();

        try {
        	HttpPost post = CBCommunicationHelper.createHttpPost(url, jsonBusiness);
        	((CBHttpTask)task).setHttpPost(post);
        	CBComPackage comPackage = CBCommunicationHelper.execHttpPost(post);
            // The business bytes are decoded with the platform default charset before JSON
            // parsing.
            jsonResponse.put("data", new JSONObject(new String(comPackage.getDataPackage().getBusiness())));
            task.success(jsonResponse);
        } catch (Exception e) {
            // Every failure in building, sending or parsing goes to task.error, and the method
            // still returns true.
            task.error(e);
        }
        return true;
    }
}
