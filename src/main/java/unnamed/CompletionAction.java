package unnamed;

/** The block run once when a collection ends: cause is the upstream failure, or null. */
public interface CompletionAction {
    Object invoke(FlowSink sink, Throwable cause, SuspendFrame frame);
}
