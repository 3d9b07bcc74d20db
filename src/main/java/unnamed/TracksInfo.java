package unnamed;

/** The player's current track groups; groups holds TrackGroupHolder elements. */
public final class TracksInfo {
    public final StarGroupList groups;

    public TracksInfo(StarGroupList groups) {
        this.groups = groups;
    }
}
