/*
 * Each transport callback the session raises becomes a message map sent to the Dart side. The
 * arguments are null except for a seek, which carries the position.
 */
package unnamed;

import android.media.session.MediaSession;

import java.util.HashMap;

/**
 * Callback of the bridge's media session: passes each transport control to the Dart side on the
 * "media" channel as {"method": name, "args": arg}.
 */
public final class MediaSessionBridge extends MediaSession.Callback {
    public final PlayerBridge bridge;

    public MediaSessionBridge(PlayerBridge bridge) {
        this.bridge = bridge;
    }

    private void send(String method, Object args) {
        HashMap<String, Object> message = new HashMap<>();
        message.put("method", method);
        message.put("args", args);
        // A new PlayerBridge and ChannelCodec are built for every message. bridge.host must be a
        // BaseActivity, and null is passed as the reply callback.
        new PlayerBridge(((BaseActivity) bridge.host).messenger, "media", new ChannelCodec(), null).send(message, null);
    }

    @Override
    public void onPlay() {
        send("play", null);
    }

    @Override
    public void onPause() {
        send("pause", null);
    }

    @Override
    public void onStop() {
        send("stop", null);
    }

    @Override
    public void onSeekTo(long pos) {
        // The long position is boxed to a Long and becomes the message's "args" value.
        send("seekTo", pos);
    }

    @Override
    public void onRewind() {
        send("rewind", null);
    }

    @Override
    public void onFastForward() {
        send("fastForward", null);
    }

    /**
     * The skip callbacks send the shorter names "next" and "previous", not the callback names.
     */
    @Override
    public void onSkipToNext() {
        send("next", null);
    }

    @Override
    public void onSkipToPrevious() {
        send("previous", null);
    }
}
