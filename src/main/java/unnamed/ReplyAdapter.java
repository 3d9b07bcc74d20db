package unnamed;

import java.nio.ByteBuffer;

/** Decodes the encoded reply to a sent message with the bridge's codec and hands it on. */
public final class ReplyAdapter {
    public final int kind;
    public final PlayerBridge bridge;
    public final Reply reply;

    public ReplyAdapter(int kind, PlayerBridge bridge, Reply reply) {
        this.kind = kind;
        this.bridge = bridge;
        this.reply = reply;
    }

    public void reply(ByteBuffer bytes) {
        reply.reply(((ChannelCodec) bridge.getState()).decode(bytes));
    }
}
