package stubs.sync;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the app's sync server, which can't be had here; it is not that server's code. It
 * speaks what the app's clients expect: {@code POST /sync} (a gzip JSON request, see SyncRequest and
 * SyncResponse), {@code GET /now} ({@code {"ms": ...}}) and socket.io {@code subscribe} and
 * {@code changes}. It keeps statuses and messages in memory per device and forwards them to their
 * receivers; it never reads their encrypted content.
 *
 * <p>Start: {@code java stubs.sync.SyncServerStub [httpPort] [socketPort]}; it prints the addresses
 * that the app reads from the system properties kindersicherung.sync.url, kindersicherung.clock.url
 * and kindersicherung.socket.url.
 */
public final class SyncServerStub {
    private static final class Status {
        List<String> receivers = new ArrayList<>();
        String content;
        String hash;
        long time;
    }

    private static final class Message {
        final String id = UUID.randomUUID().toString();
        final String sender;
        final String receiver;
        final long sequenceId;
        final String content;

        Message(String sender, String receiver, long sequenceId, String content) {
            this.sender = sender;
            this.receiver = receiver;
            this.sequenceId = sequenceId;
            this.content = content;
        }
    }

    private final ObjectMapper json = new ObjectMapper();
    private final HttpServer http;
    private final SocketIOServer socket;

    // trust on first use: the first token a device id comes with is the only one it may use
    private final Map<String, String> authTokens = new HashMap<>();
    // owner device id -> status id -> status
    private final Map<String, Map<String, Status>> statuses = new HashMap<>();
    // messages not acknowledged by their receiver yet, and the (sender, sequence id) ever stored
    private final List<Message> messages = new ArrayList<>();
    private final Set<String> storedMessageKeys = new LinkedHashSet<>();
    // receiver -> "owner/statusId" -> the content hash it confirmed
    private final Map<String, Map<String, String>> confirmed = new HashMap<>();

    public SyncServerStub(int httpPort, int socketPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/sync", this::handleSync);
        http.createContext("/now", exchange -> respond(exchange, 200, json.createObjectNode().put("ms", System.currentTimeMillis())));

        Configuration configuration = new Configuration();
        configuration.setHostname("127.0.0.1");
        configuration.setPort(socketPort);
        socket = new SocketIOServer(configuration);
        socket.addMultiTypeEventListener("subscribe", (client, args, ack) -> {
            client.joinRoom(args.first());
            ack.sendAckData();
        }, String.class, Object.class);
    }

    public void start() {
        http.start();
        socket.start();
    }

    public void stop() {
        socket.stop();
        http.stop(0);
    }

    public String syncUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/sync";
    }

    public String clockUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/now";
    }

    public String socketUrl() {
        return "http://127.0.0.1:" + socket.getConfiguration().getPort();
    }

    private void handleSync(HttpExchange exchange) throws IOException {
        JsonNode request;
        try (InputStream body = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()) {
            request = json.readTree(body);
        }
        Set<String> notify = new LinkedHashSet<>();
        ObjectNode response;
        synchronized (this) {
            String device = request.path("deviceId").asText();
            String token = request.path("authToken").asText();
            if (!token.equals(authTokens.computeIfAbsent(device, d -> token))) {
                respond(exchange, 403, json.createObjectNode().put("error", "wrong auth token"));
                return;
            }
            response = sync(device, request, notify);
        }
        respond(exchange, 200, response);
        for (String receiver : notify) {
            socket.getRoomOperations(receiver).sendEvent("changes");
        }
    }

    private ObjectNode sync(String device, JsonNode request, Set<String> notify) {
        for (JsonNode id : request.path("receivedMessageIds")) {
            messages.removeIf(message -> message.receiver.equals(device) && message.id.equals(id.asText()));
        }
        for (JsonNode sent : request.path("sendMessages")) {
            long sequenceId = sent.path("sequenceId").asLong();
            if (storedMessageKeys.add(device + "/" + sequenceId)) {
                String receiver = sent.path("receiverDeviceId").asText();
                messages.add(new Message(device, receiver, sequenceId, sent.path("content").asText()));
                notify.add(receiver);
            }
        }

        ArrayNode missing = json.createArrayNode();
        Map<String, Status> own = statuses.computeIfAbsent(device, d -> new LinkedHashMap<>());
        for (JsonNode put : request.path("putStatus")) {
            String statusId = put.path("statusId").asText();
            Status status = own.computeIfAbsent(statusId, id -> new Status());
            status.receivers = new ArrayList<>();
            put.path("receiverDeviceIds").forEach(receiver -> status.receivers.add(receiver.asText()));
            if (put.hasNonNull("newContent")) {
                status.content = put.path("newContent").asText();
                status.hash = sha256(status.content);
                status.time = System.currentTimeMillis();
                notify.addAll(status.receivers);
            } else if (status.content == null) {
                missing.add(statusId);
            }
        }
        Map<String, String> confirmedByDevice = confirmed.computeIfAbsent(device, d -> new HashMap<>());
        for (JsonNode received : request.path("receivedStatus")) {
            confirmedByDevice.put(received.path("senderDeviceId").asText() + "/" + received.path("statusId").asText(),
                    received.path("contentHash").asText());
        }

        ObjectNode response = json.createObjectNode();
        response.set("missingStatusContent", missing);
        ArrayNode pending = response.putArray("pendingSentMessageSequenceIds");
        ArrayNode newMessages = response.putArray("newMessages");
        for (Message message : messages) {
            if (message.sender.equals(device)) {
                pending.add(message.sequenceId);
            }
            if (message.receiver.equals(device)) {
                newMessages.addObject().put("messageId", message.id).put("senderDeviceId", message.sender).put("content", message.content);
            }
        }
        ArrayNode updates = response.putArray("statusUpdates");
        for (Map.Entry<String, Map<String, Status>> owner : statuses.entrySet()) {
            if (owner.getKey().equals(device)) {
                continue;
            }
            for (Map.Entry<String, Status> entry : owner.getValue().entrySet()) {
                Status status = entry.getValue();
                if (status.content != null && status.receivers.contains(device)
                        && !status.hash.equals(confirmedByDevice.get(owner.getKey() + "/" + entry.getKey()))) {
                    updates.addObject().put("senderDeviceId", owner.getKey()).put("statusId", entry.getKey())
                            .put("content", status.content).put("contentHash", status.hash).put("time", status.time);
                }
            }
        }
        response.put("time", System.currentTimeMillis());
        return response;
    }

    private void respond(HttpExchange exchange, int code, JsonNode body) throws IOException {
        byte[] bytes = json.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sha256(String content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        SyncServerStub server = new SyncServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 8081);
        server.start();
        System.out.println("-Dkindersicherung.sync.url=" + server.syncUrl());
        System.out.println("-Dkindersicherung.clock.url=" + server.clockUrl());
        System.out.println("-Dkindersicherung.socket.url=" + server.socketUrl());
    }
}
