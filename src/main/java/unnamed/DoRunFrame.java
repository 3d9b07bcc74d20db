/*
 * Continuation frame for PlayerBridge.loadInitialState: invokeSuspend stores the resumed result,
 * sets label's sign bit and re-enters loadInitialState with this same frame.
 */
package unnamed;

/** Frame of PlayerBridge.loadInitialState. */
public final class DoRunFrame extends SuspendFrame {
    private final PlayerBridge owner;
    public PlayerBridge bridge;

    public DoRunFrame(PlayerBridge owner, SuspendFrame completion) {
        super(completion);
        this.owner = owner;
        this.bridge = owner;
    }

    @Override
    public Object invokeSuspend(Object r) {
        result = r;
        label |= Integer.MIN_VALUE;
        return owner.loadInitialState(this);
    }
}
