package unnamed;

/** A multi-stream source whose per-stream parts (at least one) each answer seek queries. */
public final class SeekMapGroup {
    public final SeekMapPart[] parts;

    public SeekMapGroup(SeekMapPart[] parts) {
        this.parts = parts;
    }
}
