package unnamed;

/** Decoder statistics; the engine writes them. */
public final class DecoderCounters {
    public int renderedFrames;
}
