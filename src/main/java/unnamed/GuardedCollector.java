package unnamed;

/** The downstream sink bound to the collecting context, handed to the completion action. */
public final class GuardedCollector implements FlowSink {
    public final FlowSink sink;
    public final Object context;
    public boolean released;

    public GuardedCollector(FlowSink sink, Object context) {
        this.sink = sink;
        this.context = context;
    }

    /** Ends this collector's use. */
    public void release() {
        released = true;
    }
}
