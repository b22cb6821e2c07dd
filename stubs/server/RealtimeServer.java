// Stands in for the realtime (Pusher protocol) service the app connects to (not available): a local
// WebSocket server on Java-WebSocket that establishes each connection and answers pings.
package server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

final class RealtimeServer extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);
    private int socketIds;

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
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
    }

    private static String quote(String json) {
        return "\"" + json.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
