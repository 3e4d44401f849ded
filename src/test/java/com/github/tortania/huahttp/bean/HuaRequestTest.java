/*
 * Starts a loopback HTTP server and one shared HttpMan, then checks how HuaRequest sends requests
 * and how HuaResponse exposes what comes back. The /echo handler records the method, headers and
 * body it received into static fields, and tests read them after the response is closed. The
 * /close handler only counts hits, which is how retries are measured. The server and shared client
 * are created once in start and closed in stop. Tests that need other settings build their own
 * HttpMan.
 */
package com.github.tortania.huahttp.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.tortania.huahttp.annotation.enumrate.HttpMethod;
import com.github.tortania.huahttp.property.HttpProperty;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/** 请求与响应测试 */
class HuaRequestTest {
    static HttpServer server;
    static HttpMan httpMan;
    static String base;
    /**
     * These fields are volatile because the server's own thread writes them and the test thread
     * reads them.
     */
    static volatile String seenMethod;
    static volatile Headers seenHeaders;
    static volatile String seenBody;
    /**
     * Counts hits on /close. It is static and shared, so each test resets it before counting.
     */
    static final AtomicInteger closeCount = new AtomicInteger();

    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the system pick a free port, and start reads it back into base. Backlog 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            seenMethod = exchange.getRequestMethod();
            seenHeaders = exchange.getRequestHeaders();
            // Reads the whole request body, so a request without a body records "" rather than
            // null.
            seenBody = read(exchange.getRequestBody());
            byte[] reply = "hello".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Reply", "yes");
            // Sends the exact length, 5 bytes, so the client knows where the body ends.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.createContext("/close", exchange -> {
            closeCount.incrementAndGet();
            // Closes the exchange without sending a status, so the client sees a broken exchange
            // and throws IOException.
            exchange.close();
        });
        server.createContext("/redirect", exchange -> {
            exchange.getResponseHeaders().set("Location", "/echo");
            // A length of -1 means no body is sent, only the Location header.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/empty", exchange -> {
            // A 204 with no entity is used to check that the body then reads as an empty string.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Default settings, so the shared client pools connections and retries up to 3 times.
        httpMan = new HttpMan(new HttpProperty());
    }

    @AfterAll
    static void stop() {
        // The client is closed before the server, so pooled connections are released while the
        // server still runs.
        httpMan.close();
        server.stop(0);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads until read returns -1 at end of stream, collecting the bytes before decoding them
        // as UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static HuaRequest request(HttpMethod method, String path) {
        return new HuaRequest().setUrl(base + path).setMethod(method);
    }

    @Nested
    class Sending {
        @Test
        void eachMethodSendsHeadersAndOnlyPostAndPutSendTheBody() throws IOException {
            for (HttpMethod method : HttpMethod.values()) {
                Map<String, Object> headers = new HashMap<>();
                headers.put("Token", "abc");
                // A header whose value is null is not sent at all, as the assertion on Skipped
                // checks.
                headers.put("Skipped", null);
                try (HuaResponse response = request(method, "/echo").setHeaders(headers).setBody("data").execute(httpMan)) {
                    assertEquals(200, response.getResponseStatusCode());
                }
                // The server sees the method in upper case, so Get becomes GET.
                assertEquals(method.name().toUpperCase(), seenMethod);
                assertEquals("abc", seenHeaders.getFirst("Token"));
                assertNull(seenHeaders.getFirst("Skipped"));
                boolean withBody = method == HttpMethod.Post || method == HttpMethod.Put;
                // The body "data" reaches the server only for Post and Put. Every other method
                // sends an empty body even though setBody was called.
                assertEquals(withBody ? "data" : "", seenBody, method.name());
                if (withBody) {
                    // Checked with startsWith because a charset may follow text/plain.
                    assertTrue(seenHeaders.getFirst("Content-Type").startsWith("text/plain"));
                }
            }
        }

        @Test
        void formIsEncodedAndContentTypeReplacesTheDefault() throws IOException {
            // A LinkedHashMap keeps insertion order, so the encoded form is exactly "a=1&b=2".
            Map<String, Object> form = new LinkedHashMap<>();
            form.put("a", 1);
            form.put("b", 2);
            try (HuaResponse response = request(HttpMethod.Post, "/echo").setForm(form)
                    .setContentType("application/x-www-form-urlencoded").execute(httpMan)) {
                assertEquals(200, response.getResponseStatusCode());
            }
            assertEquals("a=1&b=2", seenBody);
            assertEquals("application/x-www-form-urlencoded", seenHeaders.getFirst("Content-Type"));
        }

        @Test
        void redirectIsFollowedOnlyWhenAsked() throws IOException {
            // Without setFollowRedirect, the 302 and its Location come back as they are.
            try (HuaResponse response = request(HttpMethod.Get, "/redirect").execute(httpMan)) {
                assertEquals(302, response.getResponseStatusCode());
                assertEquals("/echo", response.getResponseHeader("Location"));
            }
            try (HuaResponse response = request(HttpMethod.Get, "/redirect").setFollowRedirect(true).execute(httpMan)) {
                assertEquals(200, response.getResponseStatusCode());
                assertEquals("hello", response.getResponseBody());
            }
        }
    }

    @Nested
    class Reading {
        @Test
        void responseGivesStatusHeadersBodyAndTheRequest() throws IOException {
            try (HuaResponse response = request(HttpMethod.Post, "/echo").setBody("data").execute(httpMan)) {
                assertEquals(200, response.getResponseStatusCode());
                assertEquals("yes", response.getResponseHeader("Reply"));
                assertNull(response.getResponseHeader("Missing"));
                assertEquals("yes", response.getResponseHeaders().get("Reply"));
                assertEquals("hello", response.getResponseBody());
                // A second call returns the same text, so reading the body once does not use it
                // up.
                assertEquals("hello", response.getResponseBody());
                // The response also gives back the request's URL, method and body.
                assertEquals(base + "/echo", response.getUrl());
                assertEquals(HttpMethod.Post, response.getMethod());
                assertEquals("data", response.getRequestBody());
            }
        }

        @Test
        void inputStreamReadsTheBody() throws IOException {
            // The stream is closed before the response, in reverse order of opening.
            try (HuaResponse response = request(HttpMethod.Get, "/echo").execute(httpMan);
                 InputStream in = response.getResponseInputStream()) {
                assertEquals("hello", read(in));
            }
        }

        @Test
        void answerWithoutEntityReadsAsEmptyBody() throws IOException {
            try (HuaResponse response = request(HttpMethod.Get, "/empty").execute(httpMan)) {
                assertEquals(204, response.getResponseStatusCode());
                assertEquals("", response.getResponseBody());
            }
        }
    }

    @Nested
    class Retries {
        @Test
        void getIsRetriedAndPostIsNot() {
            // With 2 retries, the GET reaches /close 1 + 2 = 3 times, while the POST with a body
            // is sent only once.
            try (HttpMan retrying = new HttpMan(new HttpProperty().setHttpMaxRetryTimes(2))) {
                closeCount.set(0);
                assertThrows(IOException.class, () -> request(HttpMethod.Get, "/close").execute(retrying));
                assertEquals(3, closeCount.get());
                closeCount.set(0);
                assertThrows(IOException.class, () -> request(HttpMethod.Post, "/close").setBody("data").execute(retrying));
                assertEquals(1, closeCount.get());
            }
        }
    }

    @Nested
    class Pooling {
        @Test
        void requestIsSentWithAndWithoutPool() throws IOException {
            // Runs the same GET once with pooling and once without it.
            for (boolean pool : new boolean[]{true, false}) {
                try (HttpMan man = new HttpMan(new HttpProperty().setHttpPool(pool));
                     HuaResponse response = request(HttpMethod.Get, "/echo").execute(man)) {
                    assertEquals(200, response.getResponseStatusCode());
                    // With pooling, both the manager and the monitor exist; without it, both stay
                    // null.
                    if (pool) {
                        assertNotNull(man.getHttpManager());
                        assertNotNull(man.getHttpMonitor());
                    } else {
                        assertNull(man.getHttpManager());
                        assertNull(man.getHttpMonitor());
                    }
                }
            }
        }
    }
}
