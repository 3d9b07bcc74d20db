package unnamed;

/** One track group with a support level (4 handled, 3 exceeds capabilities, ...) and a selected flag per track. */
public final class TrackGroupHolder {
    public final int length;
    public final TrackGroup trackGroup;
    public final int[] trackSupport;
    public final boolean[] trackSelected;

    public TrackGroupHolder(TrackGroup trackGroup, int[] trackSupport, boolean[] trackSelected) {
        this.length = trackGroup.formats.length;
        this.trackGroup = trackGroup;
        this.trackSupport = trackSupport;
        this.trackSelected = trackSelected;
    }
}
