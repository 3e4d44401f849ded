/*
 * Wraps an Apache response together with the HuaRequest that produced it. The request getters
 * delegate to that request, while the header and status getters read the live response. The body
 * can be read once, either as a cached String or through the raw stream, not both. close releases
 * the underlying response.
 */
package com.github.tortania.huahttp.bean;

import com.github.tortania.huahttp.annotation.enumrate.HttpMethod;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 响应对象
 */
public class HuaResponse implements Closeable {
    final HuaRequest request;
    final CloseableHttpResponse closeableHttpResponse;
    /**
     * Null means the body has not been read yet; after getResponseBody it holds the text, or ""
     * when there is no entity.
     */
    String responseBody = null;

    public HuaResponse(HuaRequest request, CloseableHttpResponse closeableHttpResponse) {
        this.request = request;
        this.closeableHttpResponse = closeableHttpResponse;
    }

    public String getUrl() {
        return this.request.getUrl();
    }

    public HttpMethod getMethod() {
        return this.request.getMethod();
    }

    public Map<String, Object> getRequestHeaders() {
        return this.request.getHeaders();
    }

    /**
     * Builds a new map on each call. Duplicate header names keep only the last value, so of two
     * Set-Cookie headers only the second survives.
     */
    public Map<String, Object> getResponseHeaders() {
        Map<String, Object> objectMap = new HashMap<>();
        Header[] headers = closeableHttpResponse.getAllHeaders();
        for (Header header : headers) {
            objectMap.put(header.getName(), header.getValue());
        }
        return objectMap;
    }

    /**
     * Returns the value of the last header with this name, or null when the response has none.
     */
    public String getResponseHeader(String header) {
        if (closeableHttpResponse.getLastHeader(header) != null)
            return closeableHttpResponse.getLastHeader(header).getValue();
        else
            return null;
    }

    public String getRequestBody() {
        return this.request.getBody();
    }

    /**
     * Reads the body once and caches it; an empty or missing body caches as "". Afterwards the
     * entity is consumed, so the input stream cannot be read.
     */
    public String getResponseBody() {
        if (responseBody != null) {
            return responseBody;
        }

        try {
            HttpEntity entity = closeableHttpResponse.getEntity();
            // The text is decoded with the charset from the entity's content type, or the library
            // default when none is declared.
            this.responseBody = entity == null ? "" : EntityUtils.toString(entity);
        } catch (IOException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        } finally {
            try {
                // Runs even when reading failed, draining and closing the entity stream so the
                // connection can be released; a null entity is accepted.
                EntityUtils.consume(closeableHttpResponse.getEntity());
            } catch (IOException ex) {
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }
        return this.responseBody;
    }

    /**
     * Returns null when there is no entity. After getResponseBody has run, the stream is already
     * consumed and cannot be read.
     */
    public InputStream getResponseInputStream() throws IOException {
        HttpEntity entity = closeableHttpResponse.getEntity();
        if (entity == null) {
            return null;
        } else {
            return entity.getContent();
        }
    }

    public int getResponseStatusCode() {
        return closeableHttpResponse.getStatusLine().getStatusCode();
    }

    public static HuaResponse from(HuaRequest request, CloseableHttpResponse closeableHttpResponse) {
        return new HuaResponse(request, closeableHttpResponse);
    }

    @Override
    public void close() throws IOException {
        // Releases the connection; reading the body or stream afterwards is no longer possible.
        this.closeableHttpResponse.close();
    }
}
