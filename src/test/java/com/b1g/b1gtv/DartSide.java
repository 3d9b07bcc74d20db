package com.b1g.b1gtv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.robolectric.Robolectric;

import unnamed.ChannelCodec;
import unnamed.EngineMessenger;
import unnamed.HandlerAdapter;
import unnamed.PlayerBridge;
import unnamed.Reply;

/**
 * Plays the Flutter side of the started app: sends method calls through the engine messenger with
 * the app's codec, and records every message that arrives on the events channel.
 */
public final class DartSide {
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /** The channels the app registered, before this side listens on "events". */
    public final TreeSet<String> appChannels = new TreeSet<>(((EngineMessenger) activity.messenger).handlers.keySet());
    public final List<Object> events = new ArrayList<>();
    public final ChannelCodec codec = new ChannelCodec();

    public DartSide() {
        PlayerBridge eventChannel = new PlayerBridge(activity.messenger, "events", codec, null);
        activity.messenger.setHandler("events", new HandlerAdapter(0, eventChannel, (Reply) events::add));
    }

    /** Sends one call; the decoded reply ([result], [code, message, details] or null) goes to reply. */
    public void send(String channel, String method, Object arguments, Reply reply) {
        HashMap<String, Object> message = new HashMap<>();
        message.put("method", method);
        message.put("args", arguments);
        new PlayerBridge(activity.messenger, channel, codec, null).send(message, reply);
        idle();
    }

    /** Sends one call and returns its decoded reply, or "no reply" while it is still pending. */
    public Object call(String channel, String method, Object arguments) {
        Object[] reply = {"no reply"};
        send(channel, method, arguments, message -> reply[0] = message);
        return reply[0];
    }

    /** The result of a call that succeeded. */
    public Object result(String channel, String method, Object arguments) {
        return ((JSONArray) call(channel, method, arguments)).opt(0);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String describe(Object reply) {
        if (reply == null) {
            return "not implemented";
        }
        JSONArray array = (JSONArray) reply;
        return array.length() == 1 ? String.valueOf(array.opt(0))
                : "error " + array.opt(0) + ": " + array.opt(1);
    }
}
