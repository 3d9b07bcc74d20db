package unnamed;

/** Owns the EventDispatcher through which its listeners are served. */
public final class ListenerOwner {
    public final Object events;

    public ListenerOwner(Object events) {
        this.events = events;
    }
}
