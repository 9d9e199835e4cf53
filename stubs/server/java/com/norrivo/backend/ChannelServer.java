// Stand-in for the app's Pusher channels (a hosted service that cannot be had here): the part of
// Pusher's websocket protocol that pusher-java-client speaks (connection established, subscribe,
// unsubscribe, ping and pong, events), with publish() behind Pusher's REST trigger in BackendServer.
package com.norrivo.backend;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Accepts websocket connections, gives each a socket id, tracks channel subscribers per socket and
 * forwards published events as Pusher-style JSON frames to subscribers that are still open.
 */
class ChannelServer extends WebSocketServer {
    private final Map<String, Set<WebSocket>> subscribers = new ConcurrentHashMap<>();
    private final AtomicLong sockets = new AtomicLong();
    private final CountDownLatch started = new CountDownLatch(1);

    ChannelServer(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        started.await();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        String socketId = sockets.incrementAndGet() + "." + System.nanoTime() % 1000000;
        send(socket, "pusher:connection_established", null,
                "{\"socket_id\":\"" + socketId + "\",\"activity_timeout\":120}");
    }

    @Override
    public void onMessage(WebSocket socket, String message) {
        try {
            JSONObject frame = new JSONObject(message);
            String event = frame.getString("event");
            JSONObject data = frame.optJSONObject("data");
            if (event.equals("pusher:subscribe") && data != null) {
                String channel = data.getString("channel");
                // Any channel name is accepted without checking an auth signature, unlike Pusher,
                // which requires one to subscribe to private- and presence- channels.
                subscribers.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet()).add(socket);
                send(socket, "pusher_internal:subscription_succeeded", channel, "{}");
            } else if (event.equals("pusher:unsubscribe") && data != null) {
                Set<WebSocket> set = subscribers.get(data.getString("channel"));
                if (set != null) set.remove(socket);
            } else if (event.equals("pusher:ping")) {
                send(socket, "pusher:pong", null, "{}");
            }
        } catch (JSONException e) {
            send(socket, "pusher:error", null, "{\"message\":\"Invalid frame\",\"code\":4200}");
        }
    }

    /** Sends the event to every socket subscribed to the channel; returns how many got it. */
    int publish(String channel, String event, String data) {
        int sent = 0;
        for (WebSocket socket : new HashSet<>(subscribers.getOrDefault(channel, Set.of()))) {
            if (socket.isOpen()) {
                send(socket, event, channel, data);
                sent++;
            }
        }
        return sent;
    }

    private static void send(WebSocket socket, String event, String channel, String data) {
        try {
            JSONObject frame = new JSONObject().put("event", event).put("data", data);
            if (channel != null) frame.put("channel", channel);
            socket.send(frame.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        for (Set<WebSocket> set : subscribers.values()) set.remove(socket);
    }

    @Override
    public void onError(WebSocket socket, Exception ex) {
        if (socket == null) started.countDown();
    }
}
