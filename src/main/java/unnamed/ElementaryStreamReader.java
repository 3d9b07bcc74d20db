package unnamed;

/**
 * Reads one elementary stream of a demuxed source: createTracks once, then seek at each packet
 * start followed by consume of the packet's payload; reset when the source is seeked.
 */
public interface ElementaryStreamReader {
    void consumeDiscontinuity(boolean discard);

    void reset();

    void consume(ParsableByteArray data) throws ParserException;

    void createTracks(ExtractorOutput output, TrackIdGenerator idGenerator);

    void seek(long timeUs, int flags);
}
