package unnamed;

/** A decoder input buffer's header. flags 4 = end of stream. */
public final class SampleBuffer {
    public int flags;
    public long timeUs;
    public boolean waiting;

    public void clear() {
        flags = 0;
        waiting = false;
    }
}
