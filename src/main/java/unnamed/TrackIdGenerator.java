package unnamed;

/** Hands out track ids: the first id, then each previous id plus the increment. */
public final class TrackIdGenerator {
    public final int programNumber;
    public final int firstTrackId;
    public final int trackIdIncrement;
    public int trackId;
    public String formatId;

    /** A negative programNumber means format ids carry no "programNumber/" prefix. */
    public TrackIdGenerator(int programNumber, int firstTrackId, int trackIdIncrement) {
        this.programNumber = programNumber;
        this.firstTrackId = firstTrackId;
        this.trackIdIncrement = trackIdIncrement;
    }

    public void generateNewId() {
        trackId = formatId == null ? firstTrackId : trackId + trackIdIncrement;
        formatId = programNumber < 0 ? String.valueOf(trackId) : programNumber + "/" + trackId;
    }

    public void ensureTrackId() {
        if (formatId == null) {
            throw new IllegalStateException("generateNewId() must be called before retrieving ids.");
        }
    }
}
