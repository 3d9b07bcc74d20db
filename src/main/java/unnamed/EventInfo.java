package unnamed;

/** The cues currently showing; cues holds SubtitleCue elements. */
public final class EventInfo {
    public final StarGroupList cues;

    public EventInfo(StarGroupList cues) {
        this.cues = cues;
    }
}
