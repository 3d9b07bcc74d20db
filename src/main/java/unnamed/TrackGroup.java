package unnamed;

/** One group's media type (1 audio, 2 video, 3 text) and its formats. */
public final class TrackGroup {
    public final int type;
    public final Format[] formats;

    public TrackGroup(int type, Format... formats) {
        this.type = type;
        this.formats = formats;
    }
}
