package unnamed;

/**
 * Runs once, 4 s after the first frame: if playback moved past startPosition but no frame was
 * rendered beyond baselineFrames, the texture is frozen and one "stalled" event is sent.
 */
public final class DelayedFirstFrameTask implements Runnable {
    public final VideoPlayerState state;
    public final long baselineFrames;
    public final long startPosition;
    public final EventSender sender;

    public DelayedFirstFrameTask(VideoPlayerState state, long baselineFrames, long startPosition, EventSender sender) {
        this.state = state;
        this.baselineFrames = baselineFrames;
        this.startPosition = startPosition;
        this.sender = sender;
    }

    @Override
    public void run() {
        if (state.textureHolder == null) {
            return;
        }
        PlayerCore player = state.player;
        // Read as VideoEventForwarder.onRenderedFirstFrame reads the baseline.
        long frames;
        try {
            player.ensureInitialized();
            DecoderCounters counters = player.decoderCounters;
            if (counters != null) {
                synchronized (counters) {
                }
            }
            frames = counters != null ? counters.renderedFrames : 0L;
        } catch (Exception e) {
            frames = 0;
        }
        long position = player.getCurrentPosition();
        if (position > startPosition && frames <= baselineFrames) {
            sender.send(state.viewId, "stalled", MapBuilder.mapOf(new KeyValuePair("position", position),
                    new KeyValuePair("frames", frames)));
        }
    }
}
