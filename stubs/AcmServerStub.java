/*
 * Stand-in for the app's server (BuildConfig.ACM_HOST), which can't be had here. It serves, on
 * 127.0.0.1 only:
 *   GET  /appmobil/api/index2.php      the data JSON file named on the command line, read at each request
 *   POST /appmobil/api/newsletter.php  keeps each form it receives as one line (its form-encoded body)
 *                                      in the subscriptions file; 400 without storing when email is empty
 *   GET  /appmobil/mobile_web/         a short about page
 * Start: java stubs/AcmServerStub.java <port> <json file> <subscriptions file>
 * and point the app at it with -Dacm.host=http://127.0.0.1:<port>/
 */
package com.sybera.acm.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public final class AcmServerStub {

    private static final String ABOUT_PAGE = "<html><head><meta charset=\"utf-8\"><title>ACM</title></head>"
            + "<body><h1>Directori ACM</h1><p>Associació Catalana de Municipis i Comarques.</p></body></html>";

    private final HttpServer server;

    public AcmServerStub(int port, Path jsonFile, Path subscriptionsFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/appmobil/api/index2.php", exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", new byte[0]);
            } else if (!Files.isRegularFile(jsonFile)) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(jsonFile));
            }
        });
        server.createContext("/appmobil/api/newsletter.php", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", new byte[0]);
            } else if (!hasEmail(body)) {
                send(exchange, 400, "text/plain", "email missing".getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (this) {
                    Files.writeString(subscriptionsFile, body + "\n", StandardCharsets.UTF_8,
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/appmobil/mobile_web/", exchange ->
                send(exchange, 200, "text/html; charset=utf-8", ABOUT_PAGE.getBytes(StandardCharsets.UTF_8)));
    }

    private static boolean hasEmail(String formBody) {
        for (String field : formBody.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2 && "email".equals(pair[0])
                    && !URLDecoder.decode(pair[1], StandardCharsets.UTF_8).trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: java stubs/AcmServerStub.java <port> <json file> <subscriptions file>");
            System.exit(2);
        }
        new AcmServerStub(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2])).start();
        System.out.println("ACM server stand-in on http://127.0.0.1:" + args[0] + "/");
    }
}
