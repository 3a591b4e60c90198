/*
 * Stand-in for the servers the app talks to (the *.example API and resource hosts): a small HTTP
 * server on this machine. It answers the paths the app calls with the fields the app parses,
 * computed from the request and the data files in stubs/standin/data (kept in memory; changes
 * last as long as the server). Each job's endpoints are registered by one *Api class (see
 * registerAll). The app reaches it through the network layer's setting
 * -Dwisdom.server=http://127.0.0.1:<port>, which keeps the original host in the Host header.
 *
 * Run: see README ("The stand-in server").
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    /** What a route does with one request. */
    public interface Handler {
        /**
         * Returns the "data" of a {"status":0,"data":...} answer, or null after answering the
         * call itself (a file, a page). Throws ApiError for a {"status":1} answer.
         */
        JsonElement handle(Call call) throws IOException;
    }

    /** An answer with status 1 and the given error_msg, as the app's parser reads it. */
    public static class ApiError extends RuntimeException {
        public ApiError(String message) {
            super(message);
        }
    }

    /** One request: its host (as the app addressed it), path and parameters. */
    public static class Call {
        public final String host;
        public final String path;
        public final String method;
        public final Map<String, String> params;
        public final byte[] body;
        public final HttpExchange exchange;

        Call(String host, String path, String method, Map<String, String> params, byte[] body,
             HttpExchange exchange) {
            this.host = host;
            this.path = path;
            this.method = method;
            this.params = params;
            this.body = body;
            this.exchange = exchange;
        }

        public String param(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError("缺少参数 " + name);
            }
            return value;
        }

        public String param(String name, String defaultValue) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? defaultValue : value;
        }

        public int intParam(String name, int defaultValue) {
            try {
                return Integer.parseInt(param(name, String.valueOf(defaultValue)));
            } catch (NumberFormatException e) {
                throw new ApiError("参数 " + name + " 无效");
            }
        }

        public void send(int code, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }

        public void sendFile(File file, String contentType) throws IOException {
            if (!file.isFile()) {
                send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(200, contentType, Files.readAllBytes(file.toPath()));
        }
    }

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, JsonElement> data = new HashMap<>();
    private final File dataDir;
    private HttpServer server;

    public StandInServer() {
        this(new File(System.getProperty("standin.dir", "stubs/standin")));
    }

    public StandInServer(File dir) {
        dataDir = dir;
        registerAll();
    }

    /** Every job's endpoints, one line each. */
    private void registerAll() {
        CommonApi.register(this);
        UpdateApi.register(this);
        UserApi.register(this);
        CoursesApi.register(this);
        ShareApi.register(this);
        ToolsApi.register(this);
        LessonApi.register(this);
        SettingsApi.register(this);
        LoginApi.register(this);
    }

    /** host "*" answers the path on every host. */
    public void route(String host, String path, Handler handler) {
        routes.put(host + path, handler);
    }

    /** The handler of a route, for a test that wraps it. */
    public Handler handlerOf(String host, String path) {
        return routes.get(host + path);
    }

    /** The data file data/<name>.json, loaded once and then kept (and changed) in memory. */
    public synchronized JsonElement data(String name) {
        JsonElement element = data.get(name);
        if (element == null) {
            File file = new File(dataDir, "data/" + name + ".json");
            try {
                element = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("no data file " + file, e);
            }
            data.put(name, element);
        }
        return element;
    }

    public File file(String relativePath) {
        return new File(dataDir, relativePath);
    }

    public StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for -Dwisdom.server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
            Handler handler = routes.get(host + path);
            if (handler == null) {
                handler = routes.get("*" + path);
            }
            Call call = new Call(host, path, exchange.getRequestMethod(), params, body, exchange);
            if (handler == null) {
                call.send(404, "text/plain", ("no route " + host + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject answer = new JsonObject();
            try {
                JsonElement result = handler.handle(call);
                if (result == null) {
                    return;
                }
                answer.addProperty("status", 0);
                answer.add("data", result);
            } catch (ApiError e) {
                JsonObject error = new JsonObject();
                error.addProperty("error_msg", e.getMessage());
                answer.addProperty("status", 1);
                answer.add("data", error);
            }
            call.send(200, "application/json; charset=utf-8",
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            byte[] bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, bytes.length);
            exchange.getResponseBody().write(bytes);
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        StandInServer server = new StandInServer().start(port);
        System.out.println("stand-in server on " + server.baseUrl()
                + " (run the app with -Dwisdom.server=" + server.baseUrl() + ")");
    }
}
