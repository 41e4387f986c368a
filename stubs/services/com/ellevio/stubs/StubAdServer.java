/*
 * Stand-in for the ad server (MzConfig.DOMAIN), which can't be had here. It listens on 127.0.0.1 at
 * a free port, answers GET /init_info.mezzo/ and /pkg_ag_list.mezzo/ with the status and body that
 * its caller gives for that path (404 for a path that has none), and keeps each request's path and
 * raw query so that the caller can read, and AES256Cipher-decode, what the library sent.
 */
package com.ellevio.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubAdServer {

    private final HttpServer server;
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public StubAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(query == null ? path : path + "?" + query);
            String key = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            byte[] body = bodies.getOrDefault(key, "").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(statuses.getOrDefault(key, 404), body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * The address to set as MzConfig.DOMAIN.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Answers path (such as MzConfig.URLPKGCONF) with status and body from now on.
     */
    public void answer(String path, int status, String body) {
        statuses.put(path, status);
        bodies.put(path, body);
    }

    /**
     * Each request so far, as path?query, oldest first.
     */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }
}
