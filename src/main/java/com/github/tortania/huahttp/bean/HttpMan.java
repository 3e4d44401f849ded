/*
 * Builds a single Apache HttpClient from HttpProperty settings: timeouts, a retry rule and,
 * optionally, a connection pool. When pooling is on, a one-thread scheduler sweeps expired and
 * idle connections out of the pool at a fixed interval. The getters expose the client and the base
 * RequestConfig, which requests copy and adjust per call. close releases the client, then the
 * pool, then the scheduler. When pooling is off, the pool and scheduler fields stay null.
 */
package com.github.tortania.huahttp.bean;

import com.github.tortania.huahttp.property.HttpProperty;

import java.io.Closeable;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Http管家
 */
public class HttpMan implements Closeable {
    static Logger log = LoggerFactory.getLogger(HttpMan.class);

    final PoolingHttpClientConnectionManager httpManager;
    final CloseableHttpClient httpClient;
    final ScheduledExecutorService httpMonitor;
    final RequestConfig requestConfig;

    public HttpMan(HttpProperty httpProperty) {
        // Property values are in seconds and are multiplied by 1000 for the millisecond setters,
        // so a 5-second connect timeout becomes 5000 ms.
        requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(httpProperty.getHttpConnectionRequestTimeoutSeconds() * 1000)
                .setConnectTimeout(httpProperty.getHttpConnectionTimeoutSeconds() * 1000)
                .setSocketTimeout(httpProperty.getHttpSocketTimeoutSeconds() * 1000)
                .build();

        // Create an HttpClient with the given custom dependencies and configuration.
        final HttpClientBuilder httpClientBuilder = HttpClients.custom()
                .setRedirectStrategy(new DefaultRedirectStrategy())//重定向
                .setRetryHandler((exception, executionCount, context) -> {
                    // The retry handler is consulted after each failed execution; adapting the
                    // context gives access to the request that failed.
                    HttpClientContext clientContext = HttpClientContext.adapt(context);
                    // Logged at error level on every consultation, including the ones that then
                    // decide not to retry.
                    log.error("已重试 {} 次", executionCount);
                    // Requests that carry an entity, such as POST and PUT, are never retried,
                    // whatever the count.
                    if (clientContext.getRequest() instanceof HttpEntityEnclosingRequest) {
                        return false;
                    } else {
                        // executionCount is 1 after the first failure, so with a max of 3, counts
                        // 1 to 3 retry and count 4 stops: at most 4 attempts in total.
                        if (executionCount <= httpProperty.getHttpMaxRetryTimes()) {
                            // Retry while under the max retry count
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

        // Without pooling, no connection manager is set, and HttpClientBuilder falls back to its
        // own default one.
        if (httpProperty.getHttpPool()) {
            PlainConnectionSocketFactory plainConnectionSocketFactory =
                    PlainConnectionSocketFactory.getSocketFactory();
            final SSLConnectionSocketFactory sslConnectionSocketFactory =
                    SSLConnectionSocketFactory.getSocketFactory();

            // Maps URI schemes to socket factories; only "http" and "https" are registered, so
            // other schemes have no factory.
            final Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
                    .<ConnectionSocketFactory>create()
                    .register("http", plainConnectionSocketFactory)
                    .register("https", sslConnectionSocketFactory)
                    .build();

            // 连接池 管理类
            httpManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);


            // Caps connections across all routes; the next line caps each single host route within
            // that total.
            httpManager.setMaxTotal(httpProperty.getHttpMaxTotal());  //设置最大的连接数
            httpManager.setDefaultMaxPerRoute(httpProperty.getHttpMaxTotalPerRoute());// 每个路由上的最大连接数

            //连接池监控器
            httpMonitor = Executors.newScheduledThreadPool(1);
            // TimerTask is used only as a Runnable. The initial delay and the period are both the
            // monitor interval, so with 30 the sweeps run at 30 s, 60 s, and so on.
            httpMonitor.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    httpManager.closeExpiredConnections();//关闭过期的连接
                    // Connections idle longer than getHttpIdleSeconds are closed, in addition to
                    // those past their keep-alive expiry.
                    httpManager.closeIdleConnections(httpProperty.getHttpIdleSeconds(), TimeUnit.SECONDS);//关闭空闲超时的连接
                    log.debug("关闭过期或空闲的链接");
                }
            }, httpProperty.getHttpMonitorIntervalSeconds(), httpProperty.getHttpMonitorIntervalSeconds(), TimeUnit.SECONDS);

            // The pool must be attached before build() below, or the client would not use it.
            httpClientBuilder.setConnectionManager(httpManager);
        } else {
            // Both fields are final, so they must be assigned null on this branch; getHttpManager
            // and getHttpMonitor then return null.
            httpManager = null;
            httpMonitor = null;
        }

        httpClient = httpClientBuilder.build();
    }

    public PoolingHttpClientConnectionManager getHttpManager() {
        return httpManager;
    }

    public CloseableHttpClient getHttpClient() {
        return httpClient;
    }

    public ScheduledExecutorService getHttpMonitor() {
        return httpMonitor;
    }

    public RequestConfig getRequestConfig() {
        return requestConfig;
    }

    @Override
    public void close() {
        try {
            if (httpClient != null) {
                httpClient.close();
            }
            if (httpManager != null) {
                httpManager.close();
            }
            if (httpMonitor != null) {
                httpMonitor.shutdown();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }
}
