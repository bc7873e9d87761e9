/*
 * Stand-in for the app's server (BuildConfig.ACM_HOST), which can't be had here. It serves, on
 * 127.0.0.1 only:
 *   GET  /appmobil/api/index2.php      the data JSON file named on the command line, read at each request
 *   POST /appmobil/api/newsletter.php  keeps each form it receives as one line of the subscriptions file
 *                                      (form-encoded in UTF-8); 400 without storing when email is empty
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
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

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
            Map<String, String> form = parseForm(exchange);
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", new byte[0]);
            } else if (form.getOrDefault("email", "").trim().isEmpty()) {
                send(exchange, 400, "text/plain", "email missing".getBytes(StandardCharsets.UTF_8));
            } else {
                StringJoiner line = new StringJoiner("&", "", "\n");
                form.forEach((name, value) -> line.add(URLEncoder.encode(name, StandardCharsets.UTF_8) + "="
                        + URLEncoder.encode(value, StandardCharsets.UTF_8)));
                synchronized (this) {
                    Files.writeString(subscriptionsFile, line.toString(), StandardCharsets.UTF_8,
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/appmobil/mobile_web/", exchange ->
                send(exchange, 200, "text/html; charset=utf-8", ABOUT_PAGE.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The fields of a form-encoded body, decoded with the charset that its Content-Type names, else
     * ISO-8859-1 (HTTP/1.1's default, and what the app's HTTP client sends).
     */
    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int charsetAt = contentType.toLowerCase().indexOf("charset=");
        Charset charset = charsetAt < 0 ? StandardCharsets.ISO_8859_1 : Charset.forName(contentType.substring(charsetAt + 8).trim());
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).trim();
        for (String field : body.split("&")) {
            String[] pair = field.split("=", 2);
            if (!pair[0].isEmpty()) {
                form.put(URLDecoder.decode(pair[0], charset), pair.length == 2 ? URLDecoder.decode(pair[1], charset) : "");
            }
        }
        return form;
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
