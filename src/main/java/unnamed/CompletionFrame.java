package unnamed;

/**
 * Frame of SafeRunner.collect. It is a FlowSink only so that it can stand in for the sink at
 * labels 2 and 3, where collector is null and collect does not use its sink argument.
 */
public final class CompletionFrame extends SuspendFrame implements FlowSink {
    private final SafeRunner owner;
    public Object saved;
    public FlowSink collector;

    public CompletionFrame(SafeRunner owner, SuspendFrame completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object r) {
        result = r;
        label |= Integer.MIN_VALUE;
        return owner.collect(collector != null ? collector : this, this);
    }
}
