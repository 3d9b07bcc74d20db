/*
 * Per-view player state with a reporter that merges change notifications into one posted "state"
 * event.
 */
package unnamed;

import io.flutter.view.TextureRegistry;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One player view's state. Its render target is either surfaceProducer or textureHolder.
 * pendingUpdates > 0 means a "state" report is owed; a burst of changes becomes one event.
 */
public final class VideoPlayerState {
    public final int viewId;
    public final PlayerCore player;
    public final EventSender eventSender;
    public final AtomicLong startPosition = new AtomicLong();
    public TracksInfo tracksInfo;
    public int width;
    public int height;
    public TextureRegistry.SurfaceProducer surfaceProducer;
    public TextureHolder textureHolder;
    public int pendingUpdates;
    public boolean firstFrameSent;

    public VideoPlayerState(int viewId, PlayerCore player, EventSender eventSender) {
        this.viewId = viewId;
        this.player = player;
        this.eventSender = eventSender;
    }

    public static void notifyStateChanged(VideoPlayerState state) {
        // Only the call that raises the count from zero posts a flush, so three changes made
        // before the handler runs send one event.
        if (state.pendingUpdates++ == 0) {
            state.eventSender.handler.post(state::flushPendingUpdates);
        }
    }

    public void flushPendingUpdates() {
        // Returns without sending when an earlier flush has already cleared the count.
        if (pendingUpdates == 0) {
            return;
        }
        // Cleared before sending, so a change reported during send posts a new flush.
        pendingUpdates = 0;
        eventSender.send(viewId, "state", MapBuilder.mapOf(new KeyValuePair("position", player.getCurrentPosition()),
                new KeyValuePair("w", width), new KeyValuePair("h", height)));
    }
}
