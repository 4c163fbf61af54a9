/*
 * Turns a JSON bridge request into a normalized URL and query parameters. Each constructor first
 * reloads the shared base scheme, host and path from CBConstant.URL_BASE. It then has parseRequest
 * read the request's "url" field, which parseUrl classifies. Scheme-less or "server" URLs are
 * resolved against the base, "client" URLs lose their host, and http or https URLs to another
 * host, like any other scheme, get the scheme "block". The raw JSON is kept so that getData and
 * getId can read more fields on demand.
 */
package com.lanvelix.cbframework.webview.servlet;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.common.exception.CBParseException;
import com.lanvelix.cbframework.common.util.CBQueryStringUtil;
import com.lanvelix.cbframework.log.CBLogger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CBServletRequest {
    private JSONObject rawRequest;
    private String scheme;
    private String url;
    private String host;
    private String path;
    private String query;
    private Map<String, String> parameters;

    /**
     * Shared by all instances and overwritten by every constructor call.
     */
    private static String baseScheme = null;
    private static String baseHost = null;
    private static String basePath = null;

    public CBServletRequest(String requestJsonString) throws CBParseException {
        JSONObject jsonRequest;
        try {
            jsonRequest = new JSONObject(requestJsonString);
        } catch(JSONException e) {
            throw new CBParseException("解析request失败");
        }

        // Must run before parseRequest, since parseUrl copies or compares against these base
        // fields.
        loadBaseUrl();
        parseRequest(jsonRequest);

    }

    public CBServletRequest(JSONObject jsonRequest) throws CBParseException {
        loadBaseUrl();
        parseRequest(jsonRequest);
    }

    private void loadBaseUrl() {
        try {
            URI uri = new URI(CBConstant.URL_BASE);
            baseScheme = uri.getScheme();
            baseHost = uri.getHost();
            // getPort is -1 when the URL has no explicit port, so ":port" is appended only when
            // one was written. parseUrl does the same, so host comparisons include the port.
            if (uri.getPort() > 0) {
                baseHost += ":" + uri.getPort();
            }
            basePath = uri.getPath().substring(1);
        } catch(URISyntaxException e) {
            CBLogger.d("URL_BASE error! " + e.getMessage());
        }
    }

    private void parseUrl(String url) throws Exception {
        URI uri = new URI(url);
        scheme = uri.getScheme();
        host = uri.getHost();
        if (uri.getPort() > 0) {
            host += ":" + uri.getPort();
        }
        path = uri.getPath();
        query = uri.getQuery();

        if (path.startsWith("/"))
            path = path.substring(1);

        if (scheme == null || "server".equals(scheme)) {
            scheme = baseScheme;
            host = baseHost;
            path = basePath + path;
        }
        else if ("client".equals(scheme)) {
            host = "";
        }
        else if ("http".equals(scheme) || "https".equals(scheme)) {
            if (!baseHost.equals(host)) {
                scheme = "block";
            }
        }
        else {
            scheme = "block";
        }

        this.url = String.format("%s://%s/%s", scheme, host, path);
        // The query becomes "" instead of null, and "?" is appended only when a query exists.
        if (query == null) {
            query = "";
        }
        else {
            this.url += "?" + query;
        }

        // Parameters come from the raw, still-encoded query, while the query field holds the
        // decoded form.
        parameters = CBQueryStringUtil.toMap(uri.getRawQuery());
    }

    private void parseRequest(JSONObject jsonRequest) throws CBParseException {
        rawRequest = jsonRequest;
        try {
            // A missing "url" gives "", which has no scheme and so resolves to the base URL.
            parseUrl(rawRequest.optString("url", ""));
       } catch(Exception e) {
           throw new CBParseException("解析request失败");
       }
    }

    public JSONObject getData() {
        // Null when "data" is absent or is not a JSON object.
        return rawRequest.optJSONObject("data");
    }

    public String getHost() {
        return host;
    }

    public String getId() {
        return rawRequest.optString("_id_", null);
    }

    public String getParameter(String name) {
        // Null for an absent name, and also when parameters were never set.
        return (parameters != null ) ? parameters.get(name) : null;
    }

    public String getPath() {
        return path;
    }

    public String getQuery() {
        return query;
    }

    public JSONObject getRawRequest() {
        return rawRequest;
    }

    public String getScheme() {
        return scheme;
    }

    public String getUrl() {
        return url;
    }
}
