// Stand-in for the media player engine's clipped media period (ClippingMediaPeriod): the engine
// wraps one of its periods in it and keeps these fields current. Nothing in this app creates one.
package unnamed;

/** A media period clipped to [startTimeUs, endTimeUs]; endTimeUs == Long.MIN_VALUE means no end clip. */
public final class ClippingPeriod {
    public long startTimeUs;
    public long endTimeUs;
    /** True while the initial discontinuity is still pending. */
    public boolean readBlocked;
    /** The wrapped period's buffered position; Long.MIN_VALUE once its source has ended. */
    public long bufferedPositionUs;

    public ClippingPeriod(long startTimeUs, long endTimeUs) {
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }

    public boolean isReadBlocked() {
        return readBlocked;
    }

    /** Long.MIN_VALUE once the source has ended or the end clip is reached. */
    public long getBufferedPosition() {
        if (bufferedPositionUs == Long.MIN_VALUE
                || (endTimeUs != Long.MIN_VALUE && bufferedPositionUs >= endTimeUs)) {
            return Long.MIN_VALUE;
        }
        return bufferedPositionUs;
    }
}
