package unnamed;

/** Pairs a dispatcher (an EventDispatcher) with the payload (an ObjectPair) it sends. */
public final class EventSource {
    public final Object dispatcher;
    public final Object payload;

    public EventSource(Object dispatcher, Object payload) {
        this.dispatcher = dispatcher;
        this.payload = payload;
    }
}
