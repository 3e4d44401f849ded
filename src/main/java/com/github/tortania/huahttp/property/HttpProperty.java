/*
 * Holds the settings an HttpMan is built from: how long to wait for a pooled connection, for
 * connecting and for reading, how many times to retry, pool size limits, when idle connections are
 * dropped, how often the pool monitor runs, and whether to pool at all. Every setter returns this,
 * so settings chain, as in new HttpProperty().setHttpMaxRetryTimes(2). The setters store any int
 * as given, so ranges such as the positive monitor interval are not checked here.
 */
package com.github.tortania.huahttp.property;

/**
 * Http配置
 */
public class HttpProperty {

    /**
     * 从连接池获取连接的超时时间（秒）
     */
    int httpConnectionRequestTimeoutSeconds = 30;

    /**
     * 建立连接的超时时间（秒）
     */
    int httpConnectionTimeoutSeconds = 30;

    /**
     * 读取数据的超时时间（秒）
     */
    int httpSocketTimeoutSeconds = 30;

    /**
     * 无请求体的请求失败后的最大重试次数
     */
    int httpMaxRetryTimes = 3;

    /**
     * 连接池最大连接数
     */
    int httpMaxTotal = 200;

    /**
     * 每个路由的最大连接数
     */
    int httpMaxTotalPerRoute = 50;

    /**
     * 空闲超过该秒数的连接被关闭
     */
    int httpIdleSeconds = 30;

    /**
     * 连接池监控器的执行间隔（秒），须为正数
     */
    int httpMonitorIntervalSeconds = 10;

    /**
     * 是否使用连接池
     */
    boolean httpPool = true;

    public int getHttpConnectionRequestTimeoutSeconds() {
        return httpConnectionRequestTimeoutSeconds;
    }

    /**
     * Each timeout is given in whole seconds, so 30 means thirty seconds.
     */
    public HttpProperty setHttpConnectionRequestTimeoutSeconds(int httpConnectionRequestTimeoutSeconds) {
        this.httpConnectionRequestTimeoutSeconds = httpConnectionRequestTimeoutSeconds;
        return this;
    }

    public int getHttpConnectionTimeoutSeconds() {
        return httpConnectionTimeoutSeconds;
    }

    public HttpProperty setHttpConnectionTimeoutSeconds(int httpConnectionTimeoutSeconds) {
        this.httpConnectionTimeoutSeconds = httpConnectionTimeoutSeconds;
        return this;
    }

    public int getHttpSocketTimeoutSeconds() {
        return httpSocketTimeoutSeconds;
    }

    public HttpProperty setHttpSocketTimeoutSeconds(int httpSocketTimeoutSeconds) {
        this.httpSocketTimeoutSeconds = httpSocketTimeoutSeconds;
        return this;
    }

    public int getHttpMaxRetryTimes() {
        return httpMaxRetryTimes;
    }

    /**
     * Counts retries after the first attempt: with 2, a GET whose connection is dropped is sent 3
     * times, while a POST with a body is sent once.
     */
    public HttpProperty setHttpMaxRetryTimes(int httpMaxRetryTimes) {
        this.httpMaxRetryTimes = httpMaxRetryTimes;
        return this;
    }

    public int getHttpMaxTotal() {
        return httpMaxTotal;
    }

    /**
     * Caps connections across all routes, while the per-route value caps one host; with the
     * defaults, one host can use at most 50 of the 200.
     */
    public HttpProperty setHttpMaxTotal(int httpMaxTotal) {
        this.httpMaxTotal = httpMaxTotal;
        return this;
    }

    public int getHttpMaxTotalPerRoute() {
        return httpMaxTotalPerRoute;
    }

    public HttpProperty setHttpMaxTotalPerRoute(int httpMaxTotalPerRoute) {
        this.httpMaxTotalPerRoute = httpMaxTotalPerRoute;
        return this;
    }

    public int getHttpIdleSeconds() {
        return httpIdleSeconds;
    }

    public HttpProperty setHttpIdleSeconds(int httpIdleSeconds) {
        this.httpIdleSeconds = httpIdleSeconds;
        return this;
    }

    public int getHttpMonitorIntervalSeconds() {
        return httpMonitorIntervalSeconds;
    }

    /**
     * Must stay positive, as the field comment requires.
     */
    public HttpProperty setHttpMonitorIntervalSeconds(int httpMonitorIntervalSeconds) {
        this.httpMonitorIntervalSeconds = httpMonitorIntervalSeconds;
        return this;
    }

    /**
     * The boolean getter is named get, not is, to match the other accessors.
     */
    public boolean getHttpPool() {
        return httpPool;
    }

    /**
     * With false, HttpMan creates neither a connection manager nor a monitor, so both getters
     * return null.
     */
    public HttpProperty setHttpPool(boolean httpPool) {
        this.httpPool = httpPool;
        return this;
    }
}
