package unnamed;

/** Information about one load event; passed through unread. */
public final class LoadInfo {
}
