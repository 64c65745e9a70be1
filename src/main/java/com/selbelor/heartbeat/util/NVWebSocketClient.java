package com.selbelor.heartbeat.util;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Push socket client (nv-websocket-client). connect() opens the socket in the background; the
 * listener may be set afterwards: events that arrive before it are kept and handed over when it
 * is set, so the server's first message is not lost.
 */
public class NVWebSocketClient {

    private static final String TAG = "NVWebSocketClient";

    private final String url;
    private WebSocket webSocket;
    private WebSocketListener listener;
    private Map<String, List<String>> pendingConnectHeaders;
    private WebSocket pendingConnectSocket;
    private final List<String> pendingTexts = new ArrayList<>();

    public NVWebSocketClient(String url) {
        this.url = url;
    }

    public void connect() {
        try {
            webSocket = new WebSocketFactory()
                    .setConnectionTimeout(10000)
                    .createSocket(url)
                    .setPingInterval(30 * 1000)
                    .addListener(new WebSocketAdapter() {
                        @Override
                        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                            WebSocketListener l;
                            synchronized (NVWebSocketClient.this) {
                                l = listener;
                                if (l == null) {
                                    pendingConnectSocket = websocket;
                                    pendingConnectHeaders = headers;
                                }
                            }
                            if (l != null) {
                                l.onConnected(websocket, headers);
                            }
                        }

                        @Override
                        public void onTextMessage(WebSocket websocket, String text) throws Exception {
                            WebSocketListener l;
                            synchronized (NVWebSocketClient.this) {
                                l = listener;
                                if (l == null) {
                                    pendingTexts.add(text);
                                }
                            }
                            if (l != null) {
                                l.onTextMessage(websocket, text);
                            }
                        }

                        @Override
                        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame,
                                                   WebSocketFrame clientCloseFrame, boolean closedByServer) {
                            WebSocketListener l;
                            synchronized (NVWebSocketClient.this) {
                                l = listener;
                            }
                            if (l != null) {
                                l.onDisConnect(websocket);
                            }
                        }
                    });
            webSocket.connectAsynchronously();
        } catch (Exception e) {
            LoggerUtil.e(TAG, "connect failed: " + e);
        }
    }

    public void disconnect() {
        if (webSocket != null) {
            webSocket.disconnect();
        }
    }

    /**
     * Sets the listener and hands it what arrived before.
     */
    public void setWebSocketListener(WebSocketListener webSocketListener) {
        WebSocket connectSocket;
        Map<String, List<String>> connectHeaders;
        List<String> texts;
        synchronized (this) {
            listener = webSocketListener;
            connectSocket = pendingConnectSocket;
            connectHeaders = pendingConnectHeaders;
            texts = new ArrayList<>(pendingTexts);
            pendingConnectSocket = null;
            pendingConnectHeaders = null;
            pendingTexts.clear();
        }
        if (webSocketListener == null) {
            return;
        }
        try {
            if (connectSocket != null) {
                webSocketListener.onConnected(connectSocket, connectHeaders);
            }
            for (String text : texts) {
                webSocketListener.onTextMessage(webSocket, text);
            }
        } catch (Exception e) {
            LoggerUtil.e(TAG, "listener failed: " + e);
        }
    }

    public interface WebSocketListener {
        void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception;

        void onDisConnect(WebSocket websocket);

        void onTextMessage(WebSocket websocket, String text) throws Exception;
    }
}
