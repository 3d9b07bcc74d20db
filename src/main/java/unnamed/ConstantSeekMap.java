/*
 * Answers seek queries in one of three modes picked by type. For 0 it asks each part of a
 * SeekMapGroup. For 1 it looks the time up in the seek table of a SeekTableMetadata. Otherwise it
 * returns the SeekPoints held in source. Only modes 0 and 1 report as seekable, and the two
 * shorter constructors keep mode 2 and build a pair holding one point twice.
 */
package unnamed;

/**
 * A {@link SeekMap} whose seek points come from a group of maps, a seek table, or a fixed pair of points.
 */
public class ConstantSeekMap implements SeekMap {

    public final Object source;
    public final long durationUs;
    /**
     * Mode 2 unless the three-argument constructor sets it; source must hold the type that this
     * mode casts to.
     */
    public int type = 2;

    public ConstantSeekMap(long durationUs) {
        this(durationUs, /* position= */ 0);
    }

    public ConstantSeekMap(long durationUs, long position) {
        this.durationUs = durationUs;
        SeekPoint point = position == 0 ? SeekPoint.START : new SeekPoint(0, position);
        source = new SeekPoints(point, point);
    }

    public ConstantSeekMap(Object source, long durationUs, int type) {
        this.type = type;
        this.source = source;
        this.durationUs = durationUs;
    }

    @Override
    public final boolean isSeekable() {
        switch (type) {
            case 0:
                return true;
            case 1:
                return true;
            default:
                return false;
        }
    }

    @Override
    public final long getDurationUs() {
        switch (type) {
            case 0:
                return durationUs;
            case 1:
                return ((SeekTableMetadata) source).getDurationUs();
            default:
                return durationUs;
        }
    }

    @Override
    public final SeekPoints getSeekPoints(long timeUs) {
        int type = this.type;
        int i = 1;
        Object source = this.source;
        switch (type) {
            case 0:
                SeekMapGroup segments = (SeekMapGroup) source;
                SeekPoints best = segments.parts[0].getSeekPoints(timeUs);
                // Keeps the result whose first position is lowest; part 0 seeds it, so the group
                // needs at least one part, and ties keep the earlier part.
                while (true) {
                    SeekMapPart[] parts = segments.parts;
                    if (i >= parts.length) {
                        return best;
                    }
                    SeekPoints candidate = parts[i].getSeekPoints(timeUs);
                    if (candidate.first.position < best.first.position) {
                        best = candidate;
                    }
                    i++;
                }
            case 1:
                SeekTableMetadata metadata = (SeekTableMetadata) source;

                Checks.checkNotNull(metadata.seekTable);
                ObjectPair seekTable = metadata.seekTable;
                long[] times = (long[]) seekTable.first;
                long[] positions = (long[]) seekTable.second;

                // The time becomes a sample number clamped to 0..totalSamples-1, e.g. 1,000,000 us
                // at 44100 Hz is sample 44100; an index of -1 yields time and position 0.
                int index = MediaUtil.binarySearchFloor(times,
                        MediaUtil.constrain(metadata.sampleRate * timeUs / 1000000L, 0, metadata.totalSamples - 1),
                        false);

                long time = index == -1 ? 0 : times[index];
                long position = index == -1 ? 0 : positions[index];

                // Back to microseconds: a table time of 22050 at 44100 Hz gives seekUs 500000.
                long scaledUs = time * 1000000L;
                int timeScale = metadata.sampleRate;
                long seekUs = scaledUs / timeScale;

                // Each table position is offset by the durationUs field.
                SeekPoint seekPoint = new SeekPoint(seekUs, position + this.durationUs);

                SeekPoints result;
                // An inexact match that is not the last entry is bracketed by the next entry;
                // otherwise both halves are the same point.
                if (seekUs != timeUs && index != times.length - 1) {
                    int nextIndex = index + 1;

                    long nextTime = times[nextIndex];
                    long nextPosition = positions[nextIndex];
                    long nextSeekUs = nextTime * 1000000L / timeScale;

                    SeekPoint nextSeekPoint = new SeekPoint(nextSeekUs, this.durationUs + nextPosition);

                    result = new SeekPoints(seekPoint, nextSeekPoint);
                } else {
                    result = new SeekPoints(seekPoint, seekPoint);
                }
                return result;
            default:
                return (SeekPoints) source;

        }
    }
}
