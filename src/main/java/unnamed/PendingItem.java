package unnamed;

/** An item queued for an ItemProcessor. */
public final class PendingItem {
}
