package unnamed;

import java.util.ArrayList;

/** Events in the order they were added. */
public final class EventQueue {
    public final ArrayList<Event> events = new ArrayList<>();

    public void add(Event event) {
        events.add(event);
    }
}
