/*
 * Stand-in for the app's SignalR chat hub (BuildConfig.SOCKET_HOST_URL), which cannot be reached
 * here: it runs on StandInServer's HTTP server under /chat and speaks what the served SignalR Java
 * client needs - negotiate, the LongPolling transport and the JSON hub protocol - on messages it
 * keeps in memory. The token (access_token query parameter, or the Authorization header with or
 * without "Bearer ") is one StandInServer issued; any other gets 401.
 *
 * Hub methods (client -> hub; the result is the completion's "result"):
 *   GetOldMessageUserList()                 -> [{count, user: {userId, fullName, photoUrl},
 *                                               messagePrivateConversation: {message, createDate}}],
 *                                              one per other user, newest conversation first;
 *                                              count = that user's messages not yet read
 *   GetConversationInfos(userId)            -> {"ConversationInfos": [{message, messageType, createDate}]},
 *                                              oldest first, messageType 1 = the reader's own, 2 = the
 *                                              other's; marks the other's messages read
 *   SendPrivateMessage(toUserId, message)   -> no result; kept, and pushed to the recipient's connections
 *   GetUnreadMessageCount()                 -> number of messages to the reader not yet read
 * Pushed (hub -> client):
 *   ReceivePrivateMessage(fromUserId, message, createDate)
 * Dates are in the server's form, yyyy-MM-dd'T'HH:mm:ss.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class ChatHub implements HttpHandler {

    private static final String END = "\u001e";
    /** Bounded wait of a poll; it then answers a ping, so the client's server timeout never runs out. */
    private static final int POLL_SECONDS = 10;

    private static class Message {
        final int from;
        final int to;
        final String text;
        final String createDate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        boolean read;

        Message(int from, int to, String text) {
            this.from = from;
            this.to = to;
            this.text = text;
        }
    }

    private static class Connection {
        final int userId;
        final BlockingQueue<String> outgoing = new LinkedBlockingQueue<>();
        boolean polled;
        /** Pushes wait for the handshake, whose answer must come first. */
        volatile boolean shaken;
        volatile boolean closed;

        Connection(int userId) {
            this.userId = userId;
        }
    }

    private final StandInServer server;
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();

    ChatHub(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        String token = query.get("access_token");
        if (token == null) {
            token = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "");
        }
        Integer userId = server.userOf(token);
        if (userId == null) {
            send(exchange, 401, "");
            return;
        }
        // Negotiate is answered for any HTTP method, while a SignalR server accepts it only as a
        // POST.
        if (exchange.getRequestURI().getPath().endsWith("/negotiate")) {
            String connectionToken = UUID.randomUUID().toString();
            connections.put(connectionToken, new Connection(userId));
            JsonObject negotiate = new JsonObject();
            negotiate.addProperty("negotiateVersion", 1);
            negotiate.addProperty("connectionId", UUID.randomUUID().toString());
            negotiate.addProperty("connectionToken", connectionToken);
            negotiate.add("availableTransports", JsonParser.parseString("[{\"transport\":\"LongPolling\",\"transferFormats\":[\"Text\"]}]"));
            send(exchange, 200, negotiate.toString());
            return;
        }
        Connection connection = connections.get(String.valueOf(query.get("id")));
        if (connection == null || connection.userId != userId) {
            send(exchange, 404, "");
            return;
        }
        switch (exchange.getRequestMethod()) {
            case "GET":
                String body = poll(connection);
                send(exchange, connection.closed ? 204 : 200, body);
                break;
            case "POST":
                for (String frame : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split(END)) {
                    receive(connection, JsonParser.parseString(frame).getAsJsonObject());
                }
                send(exchange, 200, "");
                break;
            case "DELETE":
                close(connection);
                send(exchange, 202, "");
                break;
            default:
                send(exchange, 405, "");
        }
    }

    /** The first poll answers at once, as the client's start expects; later ones wait for messages. */
    private String poll(Connection connection) throws IOException {
        if (!connection.polled) {
            connection.polled = true;
            return "";
        }
        StringBuilder body = new StringBuilder();
        try {
            String first = connection.outgoing.poll(POLL_SECONDS, TimeUnit.SECONDS);
            body.append(first == null ? "{\"type\":6}" + END : first);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        List<String> rest = new ArrayList<>();
        connection.outgoing.drainTo(rest);
        rest.forEach(body::append);
        return connection.closed ? "" : body.toString();
    }

    /** Handshake, invocations (answered by a completion when they carry an id), pings and close. */
    private void receive(Connection connection, JsonObject frame) {
        // Any handshake gets the empty success answer, whereas a SignalR server checks the
        // protocol name and version and answers with an error for one it does not support.
        if (frame.has("protocol")) {
            connection.outgoing.add("{}" + END);
            connection.shaken = true;
            return;
        }
        int type = frame.get("type").getAsInt();
        if (type == 7) {
            close(connection);
        }
        // Stream invocations and cancellations get no answer here, where a SignalR server would
        // run or cancel them.
        if (type != 1) {
            return;
        }
        JsonObject completion = new JsonObject();
        completion.addProperty("type", 3);
        completion.add("invocationId", frame.get("invocationId"));
        try {
            JsonElement result = invoke(connection.userId, frame.get("target").getAsString(), frame.getAsJsonArray("arguments"));
            if (result != null) {
                completion.add("result", result);
            }
        } catch (RuntimeException e) {
            // The exception's own message goes to the client, whereas a SignalR server by default
            // sends only a generic error unless detailed errors are enabled or the exception is a
            // HubException.
            completion.addProperty("error", String.valueOf(e.getMessage()));
        }
        if (frame.has("invocationId")) {
            connection.outgoing.add(completion + END);
        }
    }

    private synchronized JsonElement invoke(int userId, String method, JsonArray arguments) {
        switch (method) {
            case "GetOldMessageUserList":
                Map<Integer, JsonObject> conversations = new LinkedHashMap<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message message = messages.get(i);
                    if (message.from != userId && message.to != userId) {
                        continue;
                    }
                    int other = message.from == userId ? message.to : message.from;
                    if (!conversations.containsKey(other)) {
                        JsonObject seeded = server.user(other);
                        JsonObject user = new JsonObject();
                        user.addProperty("userId", other);
                        user.addProperty("fullName", seeded.get("name").getAsString() + " " + seeded.get("surname").getAsString());
                        user.add("photoUrl", seeded.has("photo") ? server.absolute(seeded.get("photo")) : null);
                        JsonObject last = new JsonObject();
                        last.addProperty("message", message.text);
                        last.addProperty("createDate", message.createDate);
                        JsonObject entry = new JsonObject();
                        entry.addProperty("count", 0);
                        entry.add("user", user);
                        entry.add("messagePrivateConversation", last);
                        conversations.put(other, entry);
                    }
                    if (message.to == userId && !message.read) {
                        JsonObject entry = conversations.get(other);
                        entry.addProperty("count", entry.get("count").getAsInt() + 1);
                    }
                }
                JsonArray list = new JsonArray();
                conversations.values().forEach(list::add);
                return list;
            case "GetConversationInfos":
                int other = arguments.get(0).getAsInt();
                JsonArray infos = new JsonArray();
                for (Message message : messages) {
                    if (message.from == userId && message.to == other || message.from == other && message.to == userId) {
                        JsonObject info = new JsonObject();
                        info.addProperty("message", message.text);
                        info.addProperty("messageType", message.from == userId ? 1 : 2);
                        info.addProperty("createDate", message.createDate);
                        infos.add(info);
                        if (message.to == userId) {
                            message.read = true;
                        }
                    }
                }
                JsonObject conversation = new JsonObject();
                conversation.add("ConversationInfos", infos);
                return conversation;
            case "SendPrivateMessage":
                Message message = new Message(userId, arguments.get(0).getAsInt(), arguments.get(1).getAsString());
                messages.add(message);
                JsonObject push = new JsonObject();
                push.addProperty("type", 1);
                push.addProperty("target", "ReceivePrivateMessage");
                push.add("arguments", new JsonArray());
                push.getAsJsonArray("arguments").add(message.from);
                push.getAsJsonArray("arguments").add(message.text);
                push.getAsJsonArray("arguments").add(message.createDate);
                for (Connection connection : connections.values()) {
                    if (connection.userId == message.to && connection.shaken) {
                        connection.outgoing.add(push + END);
                    }
                }
                return null;
            case "GetUnreadMessageCount":
                return new JsonPrimitive(messages.stream().filter(m -> m.to == userId && !m.read).count());
            default:
                throw new IllegalArgumentException("Unknown hub method " + method);
        }
    }

    /** Ends the connection; its waiting poll then answers 204, which tells the client it is closed. */
    private void close(Connection connection) {
        connection.closed = true;
        connection.outgoing.add("");
        connections.values().remove(connection);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
