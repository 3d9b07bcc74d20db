// Stand-in for the media player engine (ExoPlayer): only the members VideoEventForwarder calls.
// It plays nothing; its position and state change only through these calls, and the engine side
// (or a test) writes position and decoderCounters as playback would.
package unnamed;

import android.view.Surface;

/** A player whose position, surface and prepared state follow the calls made on it. */
public final class PlayerCore {
    public Surface videoSurface;
    public long position;
    public boolean prepared;
    public DecoderCounters decoderCounters;

    public void setVideoSurface(Surface surface) {
        videoSurface = surface;
    }

    public long getCurrentPosition() {
        return position;
    }

    /** Media3 order (media item index, position in ms); the stand-in holds one item, so the index is not kept. */
    public void seekTo(long mediaItemIndex, long positionMs) {
        position = positionMs;
    }

    public void prepare() {
        prepared = true;
    }

    /** The video decoder's counters exist once the player is initialized. */
    public void ensureInitialized() {
        if (decoderCounters == null) {
            decoderCounters = new DecoderCounters();
        }
    }
}
