package unnamed;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Stand-in for the Flutter engine's binary messenger (platform-message transport). It delivers each
 * message in-process to the handler registered for its channel, on the handler's queue when it has
 * one. The Java side and the Dart side (played by the start example and the tests) register on the
 * same object. A message to a channel without a handler gets an empty reply.
 */
public final class EngineMessenger implements Messenger {
    public final HashMap<String, HandlerAdapter> handlers = new HashMap<>();
    private final HashMap<String, HandlerQueue> queues = new HashMap<>();

    @Override
    public void send(String channel, ByteBuffer message, ReplyAdapter callback) {
        HandlerAdapter handler = handlers.get(channel);
        HandlerQueue queue = queues.get(channel);
        if (handler == null) {
            if (callback != null) {
                callback.reply(null);
            }
        } else if (queue != null) {
            queue.execute(() -> handler.onMessage(message, callback));
        } else {
            handler.onMessage(message, callback);
        }
    }

    @Override
    public void setHandler(String channel, HandlerAdapter handler) {
        setQueuedHandler(channel, handler, null);
    }

    @Override
    public void setQueuedHandler(String channel, HandlerAdapter handler, HandlerQueue queue) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
        if (handler == null || queue == null) {
            queues.remove(channel);
        } else {
            queues.put(channel, queue);
        }
    }
}
