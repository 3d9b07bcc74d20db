package unnamed;

/** Track information held by {@link SeekTarget}; nothing reads it. */
public final class TrackInfo {
}
