package unnamed;

import java.util.ArrayDeque;

/** A suspending mutex: a frame that finds it held is parked and resumed once it owns the lock. */
public final class RunMutex {
    private final ArrayDeque<SuspendFrame> waiters = new ArrayDeque<>();
    private boolean locked;

    /** Returns UnitResult.INSTANCE when acquired at once, else parks frame and returns COROUTINE_SUSPENDED. */
    public Object lock(SuspendFrame frame) {
        synchronized (this) {
            if (!locked) {
                locked = true;
                return UnitResult.INSTANCE;
            }
            waiters.add(frame);
        }
        return SuspendSignal.COROUTINE_SUSPENDED;
    }

    /** Hands the lock to the first parked frame (resumed here) or frees it. */
    public void unlock(Object owner) {
        SuspendFrame next;
        synchronized (this) {
            next = waiters.poll();
            if (next == null) {
                locked = false;
                return;
            }
        }
        next.resumeWith(UnitResult.INSTANCE);
    }
}
