package unnamed;

import com.google.common.collect.ImmutableList;

/** The player's current track groups; groups holds TrackGroupHolder elements. */
public final class TracksInfo {
    public final ImmutableList groups;

    public TracksInfo(ImmutableList groups) {
        this.groups = groups;
    }
}
