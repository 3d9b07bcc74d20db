package unnamed;

/** Holds the next item to process and a per-item counter. */
public final class ItemProcessor {
    public int counter;
    public PendingItem pending;
}
