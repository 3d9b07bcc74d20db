package io.flutter.embedding.engine.renderer;

import java.util.ArrayList;

/** Stand-in for the Flutter renderer that keeps the display listeners of a render surface. */
public final class e {
    public final ArrayList<Object> listeners = new ArrayList<>();

    /** Removes a display listener. */
    public void f(Object listener) {
        listeners.remove(listener);
    }
}
