package unnamed;

/** A mutable two-slot holder: an event payload, a seek table or a format holder. */
public final class ObjectPair {
    public Object first;
    public Object second;
}
