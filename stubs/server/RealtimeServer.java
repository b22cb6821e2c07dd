// Stands in for the realtime (Pusher protocol) service the app connects to (not available): a local
// WebSocket server on Java-WebSocket that establishes each connection, answers pings, subscribes sockets to
// channels and sends events to a channel's subscribers.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

final class RealtimeServer extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);
    private int socketIds;
    private final Map<String, Set<WebSocket>> channels = new ConcurrentHashMap<>();
    /** Told of each channel that a socket subscribes to, once it is subscribed. */
    Consumer<String> onSubscribe = channel -> { };

    RealtimeServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** Starts and waits until the port is bound. */
    void startAndWait() throws InterruptedException {
        start();
        started.await();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public synchronized void onOpen(WebSocket socket, ClientHandshake handshake) {
        String data = "{\"socket_id\":\"" + (++socketIds) + "." + socket.hashCode() + "\",\"activity_timeout\":120}";
        socket.send("{\"event\":\"pusher:connection_established\",\"data\":" + quote(data) + "}");
    }

    @Override
    public void onMessage(WebSocket socket, String message) {
        if (message.contains("\"pusher:ping\"")) socket.send("{\"event\":\"pusher:pong\",\"data\":\"{}\"}");
        JsonObject frame = JsonParser.parseString(message).getAsJsonObject();
        if (!"pusher:subscribe".equals(frame.get("event").getAsString())) return;
        JsonElement data = frame.get("data");
        String channel = (data.isJsonObject() ? data : JsonParser.parseString(data.getAsString())).getAsJsonObject().get("channel").getAsString();
        channels.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet()).add(socket);
        socket.send(event(channel, "pusher_internal:subscription_succeeded", "{}"));
        onSubscribe.accept(channel);
    }

    /** Whether an open socket listens on the channel. */
    boolean isSubscribed(String channel) {
        return channels.getOrDefault(channel, Set.of()).stream().anyMatch(WebSocket::isOpen);
    }

    /** Sends the event to the channel's subscribers, if any (with none it is lost, as on the real service); whether one got it. */
    boolean send(String channel, String name, JsonObject data) {
        boolean sent = false;
        for (WebSocket socket : channels.getOrDefault(channel, Set.of())) {
            if (socket.isOpen()) {
                socket.send(event(channel, name, data.toString()));
                sent = true;
            }
        }
        return sent;
    }

    private static String event(String channel, String name, String data) {
        return "{\"event\":" + quote(name) + ",\"channel\":" + quote(channel) + ",\"data\":" + quote(data) + "}";
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        channels.values().forEach(sockets -> sockets.remove(socket));
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
    }

    private static String quote(String json) {
        return "\"" + json.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
