package unnamed;

/** A track-change event payload (carries nothing the app reads). */
public final class TrackChange {
}
