/*
 * Stand-in for the app's push WebSocket server (not part of the app), run inside the AppServer process because
 * bindings are made over HTTP (socket/bind). On connect each client gets {"type":"open","data":{"client":id}};
 * socket/bind ties that id to the user of the token; AppServer then pushes "info" and "wanning" frames to the
 * bound clients of a user. TLS (wss) on the given port, with the Java-WebSocket library.
 */

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import javax.net.ssl.SSLContext;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PushSocket extends WebSocketServer {
    private final Map<String, WebSocket> clients = new ConcurrentHashMap<>();
    private final Map<String, String> boundUser = new ConcurrentHashMap<>(); // client id -> user id

    public PushSocket(int port, SSLContext ssl) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        conn.setAttachment(id);
        clients.put(id, conn);
        conn.send("{\"type\":\"open\",\"data\":{\"client\":\"" + id + "\"}}");
        System.out.println("socket open " + id);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String id = conn.getAttachment();
        if (id != null) {
            clients.remove(id);
            boundUser.remove(id);
            System.out.println("socket close " + id);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // the app sends nothing on the socket; anything that arrives (pings) is ignored
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("socket error: " + ex);
    }

    @Override
    public void onStart() {
        System.out.println("push socket listening on " + getPort());
    }

    /** Ties a live client id to a user; false when no such connection is open. */
    public boolean bind(String clientId, String userId) {
        if (clientId == null || !clients.containsKey(clientId)) return false;
        boundUser.put(clientId, userId);
        System.out.println("socket bind " + clientId + " -> user " + userId);
        return true;
    }

    public boolean hasClient(String userId) {
        return boundUser.containsValue(userId);
    }

    public void sendTo(String userId, String text) {
        for (Map.Entry<String, String> e : boundUser.entrySet()) {
            WebSocket ws = clients.get(e.getKey());
            if (e.getValue().equals(userId) && ws != null && ws.isOpen()) ws.send(text);
        }
    }
}
