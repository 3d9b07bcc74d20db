package unnamed;

/** Delivers its event, or a given payload, to one listener on the calling thread. */
public final class EventDispatcher {
    public final Object event;

    public EventDispatcher(Object event) {
        this.event = event;
    }

    public void handle(EventListener listener) {
        listener.onEvent(event, null);
    }

    public void handleWith(ObjectPair payload, EventListener listener, Long value) {
        listener.onEvent(payload, value);
    }
}
