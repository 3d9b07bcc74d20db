package unnamed;

import android.media.session.MediaSession;

/** Callback of the bridge's media session. */
public final class MediaSessionBridge extends MediaSession.Callback {
    public final PlayerBridge bridge;

    public MediaSessionBridge(PlayerBridge bridge) {
        this.bridge = bridge;
    }
}
