/*
 * Command-line demo that sends one request to the URL given and prints the response status,
 * headers and body. Arguments are a URL, an optional method name and an optional body.
 */
package com.github.tortania.huahttp;

import com.github.tortania.huahttp.annotation.enumrate.HttpMethod;
import com.github.tortania.huahttp.bean.HttpMan;
import com.github.tortania.huahttp.bean.HuaRequest;
import com.github.tortania.huahttp.bean.HuaResponse;
import com.github.tortania.huahttp.property.HttpProperty;

/**
 * 示例：Example url [Get|Post|Put|Delete] [body]
 */
public class Example {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: Example url [Get|Post|Put|Delete] [body]");
            // Exits with status 2 when no URL is given, before any client is created.
            System.exit(2);
        }
        // valueOf matches the enum constant names exactly, so "Get" works but "GET" throws
        // IllegalArgumentException.
        HttpMethod method = HttpMethod.valueOf(args.length > 1 ? args[1] : "Get");
        // Both resources close in reverse order: the response first, then the HttpMan that owns
        // its connection.
        try (HttpMan httpMan = new HttpMan(new HttpProperty());
             HuaResponse response = new HuaRequest()
                     .setUrl(args[0])
                     .setMethod(method)
                     .setBody(args.length > 2 ? args[2] : null)
                     .execute(httpMan)) {
            System.out.println(response.getResponseStatusCode());
            System.out.println(response.getResponseHeaders());
            System.out.println(response.getResponseBody());
        }
    }
}
