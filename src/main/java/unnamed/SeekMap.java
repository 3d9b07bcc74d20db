package unnamed;

/** Maps a time to the byte positions to seek to. */
public interface SeekMap {
    boolean isSeekable();

    long getDurationUs();

    SeekPoints getSeekPoints(long timeUs);
}
