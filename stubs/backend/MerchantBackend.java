/*
 * Stand-in for the merchant backend (http://api.merchant-server.example/), which cannot be had
 * here: a small HTTP server on this machine. The JVM reaches it through the hosts file
 * stubs/hosts (-Djdk.net.hosts.file), so the URLs in the app stay as they are.
 *
 * POST upload/pic/   stores the multipart's image files and answers a BaseModel JSON
 * GET  files/NAME    serves a stored file
 * GET  app/version/  the newest release (versionCode, versionName, updateMessage, url);
 *                    POST app/version/ with those form fields publishes a newer one
 * any other POST     (the push callbacks) is recorded and answered {"state":"SUCCESS"}
 * Every request is kept in {@link #received}.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class MerchantBackend {
    public static final String BASE_URL = "http://api.merchant-server.example/";

    /** One request as the server saw it. */
    public static class Received {
        public final String method;
        public final String path;
        public final Headers headers;
        public final Map<String, String> form;
        public final List<String> fileNames;

        Received(String method, String path, Headers headers, Map<String, String> form, List<String> fileNames) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.form = form;
            this.fileNames = fileNames;
        }
    }

    public static final List<Received> received = Collections.synchronizedList(new ArrayList<>());

    private static Map<String, String> release = new LinkedHashMap<>();

    static {
        release.put("versionCode", "30");
        release.put("versionName", "2.5.2");
        release.put("updateMessage", "");
        release.put("url", BASE_URL + "files/merchant.apk");
    }

    private static HttpServer server;
    private static File storage;

    /** Starts the server on port 80 of this machine, once per JVM. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        storage = Files.createTempDirectory("merchant-backend").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", MerchantBackend::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("merchant backend stand-in on " + BASE_URL + " (storage " + storage + ")");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = new LinkedHashMap<>();
        List<Part> parts = new ArrayList<>();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parts = parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
        } else if ("POST".equals(method)) {
            form = parseForm(new String(body, StandardCharsets.UTF_8));
        }
        List<String> fileNames = new ArrayList<>();
        for (Part part : parts) {
            fileNames.add(part.fileName);
        }
        received.add(new Received(method, path, exchange.getRequestHeaders(), form, fileNames));

        if ("GET".equals(method) && path.startsWith("/files/")) {
            File file = new File(storage, new File(path).getName());
            if (file.isFile()) {
                send(exchange, 200, guessType(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.equals("/app/version/")) {
            if ("POST".equals(method)) {
                release.putAll(form);
            }
            sendJson(exchange, 200, new Gson().toJson(release));
        } else if ("POST".equals(method) && path.equals("/upload/pic/")) {
            upload(exchange, parts);
        } else if ("POST".equals(method)) {
            sendJson(exchange, 200, "{\"state\":\"SUCCESS\"}");
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Stores each image part; answers with the first stored file, or refuses what is no image. */
    private static void upload(HttpExchange exchange, List<Part> parts) throws IOException {
        if (parts.isEmpty()) {
            sendJson(exchange, 400, "{\"state\":\"ERROR\",\"title\":\"no file\"}");
            return;
        }
        for (Part part : parts) {
            if (part.contentType == null || !part.contentType.startsWith("image/")) {
                sendJson(exchange, 415, "{\"state\":\"ERROR\",\"title\":\"not an image\"}");
                return;
            }
        }
        Map<String, Object> first = null;
        for (Part part : parts) {
            String stored = System.nanoTime() + "_" + new File(part.fileName).getName();
            Files.write(new File(storage, stored).toPath(), part.data);
            if (first == null) {
                first = new LinkedHashMap<>();
                first.put("state", "SUCCESS");
                first.put("title", stored);
                first.put("original", part.fileName);
                first.put("type", part.contentType);
                first.put("size", part.data.length);
                first.put("url", BASE_URL + "files/" + stored);
            }
        }
        sendJson(exchange, 200, new Gson().toJson(first));
    }

    private static class Part {
        String fileName;
        String contentType;
        byte[] data;
    }

    private static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.replace("\"", "");
        for (String section : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = section.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = section.substring(0, headerEnd);
            int nameAt = headers.indexOf("filename=\"");
            if (nameAt < 0) {
                continue;
            }
            Part part = new Part();
            part.fileName = headers.substring(nameAt + 10, headers.indexOf('"', nameAt + 10));
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            String content = section.substring(headerEnd + 4, section.length() - 2);
            part.data = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.add(part);
        }
        return parts;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String guessType(String name) {
        String type = java.net.URLConnection.guessContentTypeFromName(name);
        return type != null ? type : "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
