/*
 * Stand-in for the remote endpoint a page hands to MDAjaxImg.ajaxImg (its "url"). It runs on this
 * machine (127.0.0.1, a free port) and answers from the form it gets.
 *
 * Request: POST, application/x-www-form-urlencoded. Answer: 200 with JSON
 * {"returnCode": "0", "form": {field: value}}; a form without fields
 * gets 400 with {"returnCode": "1001", "returnMsg": "empty form"}.
 */
package com.pelronor.hybird.module.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class AjaxImgServer {
    private static final String PATH = "/ajaxImg";
    private final HttpServer server;

    private AjaxImgServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
    }

    /** Starts a server on 127.0.0.1 and a free port; its url is {@link #getUrl()}. */
    public static AjaxImgServer start() throws IOException {
        AjaxImgServer s = new AjaxImgServer();
        s.server.start();
        return s;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject form = new JSONObject(true);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JSONObject answer = new JSONObject(true);
        int status = 200;
        if (form.isEmpty()) {
            status = 400;
            answer.put("returnCode", "1001");
            answer.put("returnMsg", "empty form");
        } else {
            answer.put("returnCode", "0");
            answer.put("form", form);
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
