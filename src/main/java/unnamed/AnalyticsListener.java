package unnamed;

/** Analytics listener handed in by the engine; every callback defaults to doing nothing. */
public interface AnalyticsListener {
    default void onTrackChange(TrackChange trackChange) {
    }

    default void onDecoderCounters(DecoderCounters counters) {
    }

    default void onMediaLoadData(LoadData loadData) {
    }
}
