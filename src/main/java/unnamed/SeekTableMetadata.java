package unnamed;

/**
 * FLAC-style stream info. seekTable (nullable): first = long[] sample numbers ascending,
 * second = long[] byte offsets from the first frame, same length.
 */
public final class SeekTableMetadata {
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public final ObjectPair seekTable;
    public final int sampleRate;
    public final long totalSamples;

    public SeekTableMetadata(ObjectPair seekTable, int sampleRate, long totalSamples) {
        this.seekTable = seekTable;
        this.sampleRate = sampleRate;
        this.totalSamples = totalSamples;
    }

    public long getDurationUs() {
        return totalSamples == 0 ? TIME_UNSET : totalSamples * 1000000L / sampleRate;
    }
}
