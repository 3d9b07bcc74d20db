package unnamed;

import com.google.common.collect.ImmutableList;

/** The cues currently showing; cues holds SubtitleCue elements. */
public final class EventInfo {
    public final ImmutableList cues;

    public EventInfo(ImmutableList cues) {
        this.cues = cues;
    }
}
