/*
 * Key for a media period: equals and hashCode both use the uid and the window sequence number, so
 * two ids match only when both agree.
 */
package unnamed;

/** Identifies a media period: the period's uid plus its window sequence number. */
public final class PeriodId {
    public final Object uid;
    public final long windowSequenceNumber;

    public PeriodId(Object uid, long windowSequenceNumber) {
        this.uid = uid;
        this.windowSequenceNumber = windowSequenceNumber;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof PeriodId)) {
            return false;
        }
        PeriodId other = (PeriodId) o;
        return MediaUtil.areEqual(uid, other.uid)
                && windowSequenceNumber == other.windowSequenceNumber;
    }

    @Override
    public int hashCode() {
        // A null uid counts as 0; for example, a uid hash of 7 and number 2 give 31*7 + 2 = 219.
        return 31 * (uid == null ? 0 : uid.hashCode()) + Long.hashCode(windowSequenceNumber);
    }
}
