package unnamed;

/** Receives the events an EventDispatcher delivers; value is a time or position, or null. */
public interface EventListener {
    void onEvent(Object event, Long value);
}
