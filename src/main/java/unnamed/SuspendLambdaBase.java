package unnamed;

/** Base of a suspend lambda: each call runs in a fresh instance that is its own frame. */
public abstract class SuspendLambdaBase extends SuspendFrame {
    public final int arity;

    public SuspendLambdaBase(int arity, ResumeHandle completion) {
        super(completion);
        this.arity = arity;
    }

    public ResumeHandle create(ResumeHandle completion, Object value) {
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }
}
