// Stand-in for the app's back end, which cannot be had: a small HTTP server on the JDK's
// com.sun.net.httpserver that answers the app's interface methods with {code, message, data}, the
// codes being the ones NetworkStatus maps (200 success, 400 params error, 401 session out, 500
// service error). Every answer is computed from its in-memory state (Store) and the request.
// Tests and the launcher start it in-process with shared(); main() runs it alone.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** The app's server setting (config.ServerConfig). */
    public static final String SERVER_PROPERTY = "qmsd.server";

    /** One interface method: its answer's data, or a Fail. */
    interface Method {
        Object call(Call call) throws Fail;
    }

    /** A failed answer: the code and message the app shows. */
    static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Bytes answered as they are, such as a captcha picture. */
    static class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** An answer that sends the client on to another address (HTTP 302). */
    static class Redirect {
        final String location;

        Redirect(String location) {
            this.location = location;
        }
    }

    /** A file part of a multipart/form-data POST. */
    static class Part {
        final String fileName;
        final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** One request: its path, the GET query, or the POST data and head (and a multipart POST's files). */
    static class Call {
        final Store store;
        String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        JsonObject data = new JsonObject();
        JsonObject head = new JsonObject();

        Call(Store store) {
            this.store = store;
        }

        /** A parameter the method needs: from the POST data, else the query. */
        String param(String name) throws Fail {
            String value = optional(name);
            if (value == null || value.isEmpty()) {
                throw new Fail(400, "缺少参数" + name);
            }
            return value;
        }

        String optional(String name) {
            JsonElement value = data.get(name);
            return value != null && !value.isJsonNull() ? value.getAsString() : query.get(name);
        }

        /** The signed-in user of the head's token; a missing or unknown token is a session out. */
        User user() throws Fail {
            JsonElement token = head.get("token");
            User user = token == null || token.isJsonNull() ? null : store.userByToken(token.getAsString());
            if (user == null) {
                throw new Fail(401, "登录已过期，请重新登录");
            }
            return user;
        }
    }

    private static StandInServer shared;

    public final Store store;
    private final HttpServer http;
    private final Map<String, Method> methods = new HashMap<>();
    /** Paths that answer a service error for now, as a back end that is down would. */
    public final Set<String> down = ConcurrentHashMap.newKeySet();
    private final Gson gson = new Gson();

    /** The server of this JVM, started once on a free port; the app's server setting points at it. */
    public static synchronized StandInServer shared() {
        if (shared == null) {
            try {
                shared = new StandInServer(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty(SERVER_PROPERTY, shared.url());
        }
        return shared;
    }

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String catalogue = new String(Files.readAllBytes(Paths.get("stubs/server/catalogue.json")), StandardCharsets.UTF_8);
        store = new Store(JsonParser.parseString(catalogue.replace("{server}", url())).getAsJsonObject());
        CatalogueApi.register(this);
        SignApi.register(this);
        LoanApi.register(this);
        AuthApi.register(this);
        ProfileApi.register(this);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** A path's middle segment may be "*", which stands for any, such as a product page's id. */
    void on(String path, Method method) {
        methods.put(path, method);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(store);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                call.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            call.data = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            if (call.data.has("head")) {
                call.head = call.data.remove("head").getAsJsonObject();
            }
        } else if (type != null && type.startsWith("multipart/form-data")) {
            readParts(call, type, body);
        }
        JsonObject answer = new JsonObject();
        Object data = null;
        call.path = exchange.getRequestURI().getPath().substring(1);
        Method method = methods.getOrDefault(call.path, methods.get(call.path.replaceFirst("/[^/]+/", "/*/")));
        try {
            if (method == null) {
                throw new Fail(404, "接口不存在");
            }
            if (down.contains(call.path)) {
                throw new Fail(500, "服务器繁忙");
            }
            synchronized (store) {
                data = method.call(call);
            }
            answer.addProperty("code", 200);
            answer.addProperty("message", "成功");
        } catch (Fail fail) {
            answer.addProperty("code", fail.code);
            answer.addProperty("message", fail.getMessage());
        }
        if (data instanceof Redirect) {
            exchange.getResponseHeaders().set("Location", ((Redirect) data).location);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        if (data instanceof Raw) {
            send(exchange, ((Raw) data).type, ((Raw) data).bytes);
            return;
        }
        if (data != null) {
            answer.add("data", gson.toJsonTree(data));
        }
        send(exchange, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** Text parts go into data (the part "head" into head), read by their declared charset, else UTF-8; file parts into files. */
    private static void readParts(Call call, String type, byte[] body) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            byte[] content = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            name.find();
            Matcher charset = Pattern.compile("charset=([\\w-]+)").matcher(headers);
            Charset encoding = charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8;
            if (fileName.find()) {
                call.files.put(name.group(1), new Part(fileName.group(1), content));
            } else if (name.group(1).equals("head")) {
                call.head = JsonParser.parseString(new String(content, encoding)).getAsJsonObject();
            } else {
                call.data.addProperty(name.group(1), new String(content, encoding));
            }
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server alone: port from the first argument, 8080 without one. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + server.url());
    }
}
