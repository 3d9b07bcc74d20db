package unnamed;

/** The state of a CompletionSignal that is not completed yet. */
public final class PendingState {
}
