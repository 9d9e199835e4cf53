package com.a1985.washmappuilibrary.helpers;

import android.util.Log;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One Pusher connection for the app. pusherChannel subscribes to a channel once and hands each
 * event's data to the listener; a later call for the same channel and event replaces the listener,
 * so a screen that subscribes on every resume still gets each event once.
 */
public class NorrivoAgentPusherHelper {
    private static final String TAG = "NorrivoAgentPusher";
    /**
     * Settings: the channel server's app key, host and websocket port. The defaults are the
     * channel server on this machine.
     */
    public static String key = "norrivo-local";
    public static String host = "127.0.0.1";
    public static int port = 6001;

    public interface PusherDataListener {
        void onData(String data);
    }

    private static Pusher pusher;
    private static String connectedTo;
    private static final Map<String, SubscriptionEventListener> bound = new HashMap<>();

    public static synchronized void pusherChannel(String event, String channelName, final PusherDataListener listener) {
        // A changed setting takes a new connection; the old one and its listeners are dropped.
        String settings = key + "@" + host + ":" + port;
        if (pusher == null || !settings.equals(connectedTo)) {
            if (pusher != null) pusher.disconnect();
            bound.clear();
            pusher = new Pusher(key, new PusherOptions().setHost(host).setWsPort(port).setUseTLS(false));
            connectedTo = settings;
            pusher.connect();
        }
        Channel channel = pusher.getChannel(channelName);
        if (channel == null) {
            channel = pusher.subscribe(channelName);
        }
        SubscriptionEventListener old = bound.remove(channelName + "/" + event);
        if (old != null) {
            channel.unbind(event, old);
        }
        SubscriptionEventListener eventListener = pusherEvent -> {
            Log.d(TAG, event + " on " + channelName);
            listener.onData(pusherEvent.getData());
        };
        channel.bind(event, eventListener);
        bound.put(channelName + "/" + event, eventListener);
    }
}
