/*
 * Base of the hand-written suspend frames. resumeWith runs a frame's invokeSuspend and passes each
 * finished outcome to the caller's frame in turn.
 */
package unnamed;

/**
 * A suspendable function's frame: its resume point (label), the value it was resumed with and the
 * caller's frame that receives its outcome.
 */
public abstract class SuspendFrame implements ResumeHandle {
    public final ResumeHandle completion;
    public int label;
    public Object result;

    public SuspendFrame(ResumeHandle completion) {
        this.completion = completion;
    }

    @Override
    public Object getContext() {
        return completion != null ? completion.getContext() : null;
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public final void resumeWith(Object value) {
        SuspendFrame frame = this;
        // Loops instead of recursing, so a long chain of finishing frames does not make the stack
        // deeper.
        while (true) {
            Object outcome;
            try {
                outcome = frame.invokeSuspend(value);
                if (outcome == SuspendSignal.COROUTINE_SUSPENDED) {
                    return;
                }
            } catch (Throwable failure) {
                // The thrown failure becomes the outcome, so the next frame receives the Throwable
                // as its value.
                outcome = failure;
            }
            ResumeHandle next = frame.completion;
            if (!(next instanceof SuspendFrame)) {
                // A null completion ends the chain, and the outcome is dropped.
                if (next != null) {
                    next.resumeWith(outcome);
                }
                return;
            }
            frame = (SuspendFrame) next;
            value = outcome;
        }
    }
}
