/*
 * Stand-in for the app's REST server, which cannot be reached here: tests and the start run it in
 * process on a free loopback port. It answers the app's calls from in-memory state loaded from a
 * seed (seed.json on the class path, or the caller's own) in the envelope GsonRequest reads, and
 * serves photos and attachments under /files/. Nothing is canned: every answer is computed.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StandInServer {

    /**
     * One SMS the server sent; SmsReader accepts only the sender "EXAMPLE OTP".
     */
    public static class Sms {
        public final String phone;
        public final String sender;
        public final String body;

        Sms(String phone, String sender, String body) {
            this.phone = phone;
            this.sender = sender;
            this.body = body;
        }
    }

    /** What the server keeps, for tests to read. */
    public final List<Sms> outbox = new CopyOnWriteArrayList<>();
    public final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
    public final Map<Integer, String> pushIds = new ConcurrentHashMap<>();
    public final Map<Integer, byte[]> images = new ConcurrentHashMap<>();

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final JsonObject seed;
    private final Api api = new Api(this);
    private HttpServer http;
    private String address;

    private StandInServer(String seedJson) {
        seed = JsonParser.parseString(seedJson).getAsJsonObject();
    }

    /** Starts with the default seed, seed.json at the class path root. */
    public static StandInServer start() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/seed.json")) {
            return start(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static StandInServer start(String seedJson) throws IOException {
        StandInServer server = new StandInServer(seedJson);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.http.createContext("/", server::handle);
        server.http.createContext("/chat", new ChatHub(server));
        // Several threads, since the chat hub's long polls wait while other calls are answered.
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        server.address = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/";
        return server;
    }

    public String baseUrl() {
        return address + "api/";
    }

    /** The chat hub's URL (ChatHub), for SecureHomeActivity.chatHubUrl. */
    public String hubUrl() {
        return address + "chat";
    }

    public void stop() {
        http.stop(0);
    }

    /** A live token for the user, as CheckVerificationSmsCode gives one. */
    public String issueToken(int userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    /** The user a token was issued to, or null. */
    Integer userOf(String token) {
        return tokens.get(token);
    }

    /** The user's state as kept: seed fields, updated by UpdateUserProfile and UploadUserImage. */
    public JsonObject user(int userId) {
        for (JsonElement user : array("users")) {
            if (user.getAsJsonObject().get("id").getAsInt() == userId) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user as CheckVerificationSmsCode's currentUser, with absolute URLs. */
    public synchronized JsonObject currentUser(int userId) {
        return absolute(api.currentUser(user(userId))).getAsJsonObject();
    }

    JsonArray array(String name) {
        return seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
    }

    JsonElement setting(String name) {
        return seed.get(name);
    }

    /** Sends a fresh 4-digit code to the phone through the outbox. */
    void sendCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        outbox.add(new Sms(phone, "EXAMPLE OTP", "Doğrulama kodunuz: " + code));
    }

    /** True once for the code last sent to the phone. */
    boolean useCode(String phone, String code) {
        return codes.remove(phone, code);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            if (!path.startsWith("/api/")) {
                throw new Api.Failure(404, "Bulunamadı");
            }
            JsonObject request = readRequest(exchange);
            Integer userId = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            JsonElement data;
            synchronized (this) {
                data = absolute(api.answer(path.substring("/api/".length()), request, userId));
            }
            JsonObject envelope = new JsonObject();
            envelope.addProperty("responseState", 1);
            envelope.addProperty("message", "");
            envelope.add("modelStateList", new JsonArray());
            envelope.add("data", data);
            send(exchange, 200, envelope);
        } catch (Api.Failure failure) {
            send(exchange, failure.status, failure.envelope);
        }
    }

    /** POST carries the fields as a JSON body, GET in the query string (all as text). */
    private JsonObject readRequest(HttpExchange exchange) throws IOException {
        JsonObject request = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                request.addProperty(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!body.isBlank()) {
            try {
                request = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw Api.invalid("body");
            }
        }
        return request;
    }

    /** Uploaded photos from memory, the rest from files/ on the class path. */
    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = null;
        if (name.matches("users/\\d+\\.jpg")) {
            bytes = images.get(Integer.valueOf(name.replaceAll("\\D", "")));
        } else {
            try (InputStream in = StandInServer.class.getResourceAsStream("/files/" + name)) {
                bytes = in == null ? null : in.readAllBytes();
            }
        }
        if (bytes == null) {
            throw new Api.Failure(404, "Bulunamadı");
        }
        String extension = name.substring(name.lastIndexOf('.') + 1);
        exchange.getResponseHeaders().set("Content-Type", extension.equals("png") ? "image/png" : extension.equals("jpg") ? "image/jpeg"
                : extension.equals("pdf") ? "application/pdf" : extension.equals("mp4") ? "video/mp4" : "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Non-ASCII is escaped, so the body reads the same in any charset (the app decodes error
     * bodies with the platform default).
     */
    private void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        StringBuilder json = new StringBuilder();
        for (char c : gson.toJson(body).toCharArray()) {
            json.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A copy in which the seed's relative "files/..." URLs point at this server. */
    JsonElement absolute(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> member : element.getAsJsonObject().entrySet()) {
                copy.add(member.getKey(), absolute(member.getValue()));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(absolute(item));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().startsWith("files/")) {
            return new JsonPrimitive(address + element.getAsString());
        }
        return element;
    }
}
