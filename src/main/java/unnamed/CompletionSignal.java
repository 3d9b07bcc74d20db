package unnamed;

/** A one-shot completion: state() is a PendingState until the first complete(value). */
public final class CompletionSignal {
    private Object state = new PendingState();

    public synchronized Object state() {
        return state;
    }

    /** Later calls are ignored. */
    public synchronized void complete(Object value) {
        if (state instanceof PendingState) {
            state = value;
        }
    }
}
