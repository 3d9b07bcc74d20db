package unnamed;

/** One queued event (carries nothing the app reads). */
public final class Event {
}
