/*
 * Continuation frame that stores the value it was resumed with in result and re-enters
 * PlayerBridge.collectSuspend with itself.
 */
package unnamed;

/** Frame of PlayerBridge.collectSuspend. */
public final class RunOnceFrame extends SuspendFrame {
    private final PlayerBridge owner;
    public PlayerBridge bridge;
    public RunMutex lock;

    public RunOnceFrame(PlayerBridge owner, SuspendFrame completion) {
        super(completion);
        this.owner = owner;
        this.bridge = owner;
    }

    @Override
    public Object invokeSuspend(Object r) {
        result = r;
        // Sets the sign bit of label before handing this frame back; the low bits keep the resume
        // point.
        label |= Integer.MIN_VALUE;
        return owner.collectSuspend(this);
    }
}
