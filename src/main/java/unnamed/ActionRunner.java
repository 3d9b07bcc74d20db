package unnamed;

public final class ActionRunner {
    private ActionRunner() {}

    /** Runs the action; if it throws another exception, cause is added to it as suppressed. */
    public static Object invokeSafely(FlowSink sink, CompletionAction action, Throwable cause,
            SuspendFrame frame) {
        try {
            return action.invoke(sink, cause, frame);
        } catch (Throwable e) {
            if (e != cause) {
                e.addSuppressed(cause);
            }
            throw e;
        }
    }
}
