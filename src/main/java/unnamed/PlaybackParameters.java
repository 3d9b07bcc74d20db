package unnamed;

/** A playback-parameters event payload (carries nothing the app reads). */
public final class PlaybackParameters {
}
