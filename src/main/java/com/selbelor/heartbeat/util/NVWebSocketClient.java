/*
 * Wraps a WebSocket from nv-websocket-client for the push channel. connect() builds the socket,
 * registers an adapter and opens it without blocking. The adapter turns each library callback
 * (connected, text message, disconnected) into an Event and posts it to the main-thread Handler.
 * There the event goes to the listener, or into the pending list while no listener is set. Because
 * setWebSocketListener also runs through the same Handler, events keep their arrival order and
 * none is handed over twice.
 */
package com.selbelor.heartbeat.util;

import android.os.Handler;
import android.os.Looper;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Push socket client (nv-websocket-client). connect() opens the socket in the background; the
 * listener hears its events on the main thread, since listeners update views. The listener may be
 * set afterwards: events that arrive before it are kept and handed over when it is set, so the
 * server's first message is not lost.
 */
public class NVWebSocketClient {

    private static final String TAG = "NVWebSocketClient";

    private final String url;
    private final Handler main = new Handler(Looper.getMainLooper());
    private WebSocket webSocket;
    /** The listener and the events kept for it are read and written on the main thread only. */
    private WebSocketListener listener;
    private final List<Event> pending = new ArrayList<>();

    public NVWebSocketClient(String url) {
        this.url = url;
    }

    public void connect() {
        try {
            // An error while building the socket, such as a bad URL, is caught below and only
            // logged; webSocket then keeps its earlier value.
            webSocket = new WebSocketFactory()
                    .setConnectionTimeout(10000)
                    .createSocket(url)
                    .setPingInterval(30 * 1000)
                    .addListener(new WebSocketAdapter() {
                        @Override
                        public void onConnected(final WebSocket websocket, final Map<String, List<String>> headers) {
                            // The library calls adapters on its own threads, so every callback is
                            // wrapped and posted to the main thread before any listener sees it.
                            post(new Event() {
                                @Override
                                public void to(WebSocketListener l) throws Exception {
                                    l.onConnected(websocket, headers);
                                }
                            });
                        }

                        @Override
                        public void onTextMessage(final WebSocket websocket, final String text) {
                            post(new Event() {
                                @Override
                                public void to(WebSocketListener l) throws Exception {
                                    l.onTextMessage(websocket, text);
                                }
                            });
                        }

                        @Override
                        public void onDisconnected(final WebSocket websocket, WebSocketFrame serverCloseFrame,
                                                   WebSocketFrame clientCloseFrame, boolean closedByServer) {
                            post(new Event() {
                                @Override
                                public void to(WebSocketListener l) {
                                    l.onDisConnect(websocket);
                                }
                            });
                        }
                    });
            // Returns at once; the result of the attempt arrives only through the adapter
            // callbacks.
            webSocket.connectAsynchronously();
        } catch (Exception e) {
            LoggerUtil.e(TAG, "connect failed: " + e);
        }
    }

    public void disconnect() {
        // Before the first successful connect() there is no socket, so this does nothing.
        if (webSocket != null) {
            webSocket.disconnect();
        }
    }

    /**
     * Sets the listener and hands it what arrived before.
     */
    public void setWebSocketListener(final WebSocketListener webSocketListener) {
        // Setting the listener is posted too, so it takes effect after every event already queued
        // on the main thread. Those events are either already in pending, handed over here, or
        // wait behind it.
        main.post(new Runnable() {
            @Override
            public void run() {
                listener = webSocketListener;
                // A null listener stops the hand-off, and later events pile up in pending until a
                // real listener is set.
                if (listener == null) {
                    return;
                }
                for (Event event : pending) {
                    hand(event);
                }
                // Cleared only after the loop, so the full backlog is delivered once, in order.
                pending.clear();
            }
        });
    }

    private void post(final Event event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, the only thread that touches listener and pending, so
                // no lock is needed.
                if (listener == null) {
                    pending.add(event);
                } else {
                    hand(event);
                }
            }
        });
    }

    private void hand(Event event) {
        try {
            // A listener exception is logged and swallowed, so one failing event does not stop the
            // rest of a backlog.
            event.to(listener);
        } catch (Exception e) {
            LoggerUtil.e(TAG, "listener failed: " + e);
        }
    }

    private interface Event {
        void to(WebSocketListener l) throws Exception;
    }

    public interface WebSocketListener {
        void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception;

        void onDisConnect(WebSocket websocket);

        void onTextMessage(WebSocket websocket, String text) throws Exception;
    }
}
