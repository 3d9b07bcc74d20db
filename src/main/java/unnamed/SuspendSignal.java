package unnamed;

/** Returned by a suspendable call that parked instead of finishing. */
public enum SuspendSignal {
    COROUTINE_SUSPENDED
}
