package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Receives a channel's encoded messages and decodes them with the bridge's codec. Kind 4 hands a
 * method call to a {@link Receiver} and answers it through the caller's reply; any other kind hands
 * the decoded message to a {@link Reply}.
 */
public final class HandlerAdapter {
    public final int kind;
    public final PlayerBridge bridge;
    public final Object handler;

    public HandlerAdapter(int kind, PlayerBridge bridge, Object handler) {
        this.kind = kind;
        this.bridge = bridge;
        this.handler = handler;
    }

    public void onMessage(ByteBuffer message, final ReplyAdapter reply) {
        final ChannelCodec codec = (ChannelCodec) bridge.getState();
        if (kind != 4) {
            ((Reply) handler).reply(codec.decode(message));
            return;
        }
        MethodResult result = new MethodResult() {
            @Override
            public void success(Object value) {
                answer(codec.encodeSuccess(value));
            }

            @Override
            public void error(String code, String errorMessage, Object details) {
                answer(codec.encodeError(code, errorMessage, details));
            }

            @Override
            public void notImplemented() {
                answer(null);
            }

            private void answer(ByteBuffer bytes) {
                if (reply != null) {
                    reply.reply(bytes);
                }
            }
        };
        try {
            ((Receiver) handler).onMethodCall(codec.decodeMethodCall(message), result);
        } catch (RuntimeException e) {
            // A failure the handler does not catch answers the call with an error.
            result.error("error", e.getMessage(), Log.getStackTraceString(e));
        }
    }
}
