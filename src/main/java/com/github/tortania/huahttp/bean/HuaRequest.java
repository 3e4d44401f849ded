/*
 * Fluent builder for one HTTP call, holding its URL, method, headers, body and redirect flag.
 * execute maps the method to the matching Apache request class and applies a per-request copy of
 * HttpMan's config with the redirect flag set. It then copies the headers and, for POST and PUT,
 * the body, and runs the request on HttpMan's shared client. The raw response is wrapped together
 * with this request in a HuaResponse, which the caller reads and closes.
 */
package com.github.tortania.huahttp.bean;

import cn.hutool.core.util.URLUtil;

import com.github.tortania.huahttp.annotation.enumrate.HttpMethod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpMessage;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

/**
 * 请求对象
 */
public class HuaRequest {

    String url;
    HttpMethod method;
    Map<String, Object> headers;
    String body;
    /**
     * Off by default; execute copies it into each request's config, so redirects are followed only
     * after setFollowRedirect(true).
     */
    boolean followRedirect = false;

    public String getUrl() {
        return url;
    }

    public HuaRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public HuaRequest setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public HuaRequest setHeaders(Map<String, Object> headers) {
        this.headers = headers;
        return this;
    }

    public String getBody() {
        return body;
    }

    public HuaRequest setBody(String body) {
        this.body = body;
        return this;
    }

    /**
     * 以Form格式填充 Body 数据
     */
    public HuaRequest setForm(Map<String, Object> form) {
        // Replaces any existing body with an encoded query string, such as "a=1&b=2" for {a=1,
        // b=2}, in the map's iteration order. The content type is not set here; use setContentType
        // for that.
        this.body = URLUtil.buildQuery(form, StandardCharsets.UTF_8);
        return this;
    }

    public boolean getFollowRedirect() {
        return followRedirect;
    }

    /**
     * 设置自动跟随重定向
     */
    public HuaRequest setFollowRedirect(boolean followRedirect) {
        this.followRedirect = followRedirect;
        return this;
    }

    /**
     * Creates the header map on first use; otherwise it writes into whatever map setHeaders
     * supplied, so that map must accept put.
     */
    public HuaRequest setContentType(String contentType) {
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }
        this.headers.put("content-type", contentType);
        return this;
    }

    public HuaResponse execute(HttpMan httpMan) throws IOException {
        CloseableHttpResponse closeableHttpResponse = null;
        // A copy is built so that the per-request redirect flag does not change HttpMan's shared
        // config.
        RequestConfig requestConfig = RequestConfig.copy(httpMan.getRequestConfig()).setRedirectsEnabled(followRedirect).build();
        // A null method makes this switch throw NullPointerException before any request is sent.
        switch (method) {
            case Get: {
                HttpGet httpGet = new HttpGet(this.url);
                httpGet.setConfig(requestConfig);
                set(httpGet, this.headers);
                closeableHttpResponse = httpMan.getHttpClient().execute(httpGet);
                break;
            }
            // Only Post and Put send the body; Get and Delete ignore it even when set.
            case Post: {
                HttpPost httpPost = new HttpPost(this.url);
                httpPost.setConfig(requestConfig);
                set(httpPost, this.headers);
                set(httpPost, this.body);
                closeableHttpResponse = httpMan.getHttpClient().execute(httpPost);
                break;
            }
            case Put: {
                HttpPut httpPut = new HttpPut(this.url);
                httpPut.setConfig(requestConfig);
                set(httpPut, this.headers);
                set(httpPut, this.body);
                closeableHttpResponse = httpMan.getHttpClient().execute(httpPut);
                break;
            }
            case Delete: {
                HttpDelete httpDelete = new HttpDelete(this.url);
                httpDelete.setConfig(requestConfig);
                set(httpDelete, this.headers);
                closeableHttpResponse = httpMan.getHttpClient().execute(httpDelete);
                break;
            }
            default: {
                // Any other HttpMethod value is rejected here, before any network call.
                throw new RuntimeException("不支持的请求方式！");
            }
        }

        // The response is neither read nor closed here; the returned HuaResponse owns it.
        return HuaResponse.from(this, closeableHttpResponse);
    }

    /**
     * Entries with a null key or value are skipped, and values are sent via toString(). setHeader
     * replaces an earlier header of the same name.
     */
    static void set(HttpMessage httpMessage, Map<String, Object> objectMap) {
        if (objectMap != null) {
            for (Map.Entry<String, Object> header : objectMap.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    httpMessage.setHeader(header.getKey(), header.getValue().toString());
                }
            }
        }
    }

    /**
     * A null body leaves the request without an entity; otherwise the text is encoded as UTF-8.
     */
    static void set(HttpEntityEnclosingRequestBase httpEntityEnclosingRequestBase, String body) {
        if (body != null) {
            httpEntityEnclosingRequestBase.setEntity(new StringEntity(body, StandardCharsets.UTF_8.name()));
        }
    }

}
