package unnamed;

/** The seek index of one stream of a {@link SeekMapGroup}. */
public interface SeekMapPart {
    SeekPoints getSeekPoints(long timeUs);
}
