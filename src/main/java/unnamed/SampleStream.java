package unnamed;

/** The sample source of one track. Results: -3 nothing read, -4 buffer read, -5 format read. */
public interface SampleStream {
    boolean isReady();

    void maybeThrowError();

    int skipData(long positionUs);

    /** On -5 the new Format is put in formatHolder.second. */
    int readData(ObjectPair formatHolder, SampleBuffer buffer, int readFlags);
}
