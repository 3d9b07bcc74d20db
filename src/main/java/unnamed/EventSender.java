package unnamed;

import android.os.Handler;

import java.io.Serializable;
import java.util.Map;

/** Sends player events to Flutter as {"viewId": id, "event": name, "data": data} on its channel. */
public final class EventSender {
    public final PlayerBridge channel;
    public final Handler handler;

    public EventSender(PlayerBridge channel, Handler handler) {
        this.channel = channel;
        this.handler = handler;
    }

    /** Delivers on the handler's thread. */
    public void send(final int viewId, final String name, final Map data) {
        handler.post(() -> channel.send((Serializable) MapBuilder.mapOf(new KeyValuePair("viewId", viewId),
                new KeyValuePair("event", name), new KeyValuePair("data", data)), null));
    }
}
