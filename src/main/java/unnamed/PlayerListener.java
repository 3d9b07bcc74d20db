package unnamed;

import java.util.List;

/** Player listener handed in by the engine; every callback defaults to doing nothing. */
public interface PlayerListener {
    default void onPlayerError(PlaybackError error) {
    }

    default void onCueGroup(EventInfo cueGroup) {
    }

    default void onPlaybackParameters(PlaybackParameters parameters) {
    }

    default void onCueList(List cues) {
    }
}
