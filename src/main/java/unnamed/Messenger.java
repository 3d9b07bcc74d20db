package unnamed;

import java.nio.ByteBuffer;

/** Sends encoded messages on named channels and registers the handlers that receive them. */
public interface Messenger {
    void send(String channel, ByteBuffer message, ReplyAdapter callback);

    /** Registers the channel's handler; null removes it. */
    void setHandler(String channel, HandlerAdapter handler);

    void setQueuedHandler(String channel, HandlerAdapter handler, HandlerQueue queue);
}
