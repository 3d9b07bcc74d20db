package unnamed;

/** The sink handed to the completion action after the upstream failed; it holds that failure. */
public final class FailedCollector implements FlowSink {
    public final Throwable failure;

    public FailedCollector(Throwable failure) {
        this.failure = failure;
    }
}
