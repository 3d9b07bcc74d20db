/*
 * Stores the data and track type, the chosen format with its selection reason and data, and start
 * and end times in milliseconds.
 */
package unnamed;

/** What a media load is loading, and the media time range it covers. */
public final class LoadData {
    public final int dataType;
    public final int trackType;
    public final Format format;
    public final int selectionReason;
    public final Object selectionData;
    public final long startTimeMs;
    public final long endTimeMs;

    /**
     * Each argument is stored as given, with no checks on the time order or on nulls.
     */
    public LoadData(int dataType, int trackType, Format format, int selectionReason,
            Object selectionData, long startTimeMs, long endTimeMs) {
        this.dataType = dataType;
        this.trackType = trackType;
        this.format = format;
        this.selectionReason = selectionReason;
        this.selectionData = selectionData;
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
    }
}
