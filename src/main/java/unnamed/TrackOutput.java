package unnamed;

/** The sink for one track's format and samples. */
public interface TrackOutput {
    /** Called once per format change. */
    void format(Format format);

    /** Consumes length bytes from data's position. */
    void sampleData(ParsableByteArray data, int length, int sampleDataPart);

    /**
     * Describes the last size bytes of sample data, ending offset bytes before the end of what was
     * written. Flag 1 = key frame.
     */
    void sampleMetadata(long timeUs, int flags, int size, int offset, Object cryptoData);
}
