/*
 * Backend replacement: a small HTTP server that stands in for the app's server, which can't be
 * had here. It answers the app's endpoints (POST /api/api_v1/<name>, form-encoded) from the data
 * files in stubs/backend/data, in the forms the app reads, and keeps what the app sends in memory.
 * GET /files/<name> serves the documents and images of stubs/backend/files.
 * A test starts it in-process on a free port (Backend.start(0)); `main` runs it for the README's
 * start command. The app reaches it through the system property livewire.url (helpers/URL.java).
 */
package livewire.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    /** Answers one endpoint: the form the app posted in; a JsonObject out, or the text of a page. */
    public interface Endpoint {
        Object answer(Map<String, String> form) throws Exception;
    }

    static final File DIR = new File(System.getProperty("livewire.stubs", "stubs/backend"));

    /** All data files merged: each file's top-level keys. */
    public final JsonObject data = new JsonObject();
    /** Every request_email the app sent, in order (all types). */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer server;

    private Backend(int port) throws IOException {
        File[] files = new File(DIR, "data").listFiles((d, n) -> n.endsWith(".json"));
        for (File f : files) {
            JsonObject part = new Gson().fromJson(Files.readString(f.toPath()), JsonObject.class);
            for (Map.Entry<String, JsonElement> e : part.entrySet()) {
                data.add(e.getKey(), e.getValue());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        endpoint("request_email", form -> {
            student(form);
            requests.add(form);
            return reply("Success");
        });
        LoginEndpoints.register(this);
        HomeEndpoints.register(this);
        CourseEndpoints.register(this);
        AccountEndpoints.register(this);
        PlacementEndpoints.register(this);
        DlmEndpoints.register(this);

        server.createContext("/api/api_v1/", this::api);
        server.createContext("/files/", this::file);
        server.start();
    }

    /** Starts a server on the port (0: a free one). */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend replacement at " + backend.url());
    }

    /** The base address the app takes as livewire.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers an endpoint under its path name, such as "user_login". */
    public void endpoint(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** The endpoint registered under the name. */
    public Endpoint endpoint(String name) {
        return endpoints.get(name);
    }

    /** Serves other paths than the API's, such as a page of a service the app opens. */
    public void page(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** The data file array under the key, such as "students". */
    public JsonArray table(String key) {
        return data.getAsJsonArray(key);
    }

    /** The rows of a table whose field equals the value. */
    public List<JsonObject> rows(String key, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(key)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(field) && row.get(field).getAsString().equals(value)) {
                out.add(row);
            }
        }
        return out;
    }

    /** The student the form's id and student_id name; an unknown one is a bad request. */
    public JsonObject student(Map<String, String> form) {
        for (JsonObject s : rows("students", "id", String.valueOf(form.get("id")))) {
            if (s.get("student_id").getAsString().equals(form.get("student_id"))) {
                return s;
            }
        }
        throw new IllegalArgumentException("no such student");
    }

    /** {"response": response}. */
    public static JsonObject reply(String response) {
        JsonObject o = new JsonObject();
        o.addProperty("response", response);
        return o;
    }

    /** {"response": response, "result": result}. */
    public static JsonObject reply(String response, JsonArray result) {
        JsonObject o = reply(response);
        o.add("result", result);
        return o;
    }

    /** "Success" with the rows, or "Empty" when there are none. */
    public static JsonObject list(List<JsonObject> rows) {
        if (rows.isEmpty()) {
            return reply("Empty");
        }
        JsonArray result = new JsonArray();
        rows.forEach(result::add);
        return reply("Success", result);
    }

    /** URL-encodes a text field, for the callers that decode it. */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/api_v1/".length());
        Endpoint endpoint = endpoints.get(name);
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (exchange.getRequestURI().getRawQuery() != null) {
            form.putAll(parse(exchange.getRequestURI().getRawQuery()));
        }
        if (endpoint == null) {
            send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            Object answer = endpoint.answer(form);
            send(exchange, 200, answer instanceof JsonObject ? "application/json" : "text/html",
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        File f = new File(new File(DIR, "files"), new File(exchange.getRequestURI().getPath()).getName());
        if (!f.isFile()) {
            send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = f.getName().endsWith(".pdf") ? "application/pdf"
                : f.getName().endsWith(".html") ? "text/html" : "image/png";
        send(exchange, 200, type, Files.readAllBytes(f.toPath()));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    static Map<String, String> parse(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }
}
