package unnamed;

import java.util.List;

/**
 * The block PlayerBridge.loadInitialState runs under the store's coordinator lock: reads the file,
 * runs each init task in bridge.extra on the data, writes the result, clears bridge.extra and
 * returns the new StoreState.
 */
public final class InitLockBlock extends SuspendLambdaBase implements UnaryFunction {
    public final PreferenceStore store;
    public final PlayerBridge bridge;
    private List tasks;
    private int next;
    private PreferenceMap current;

    public InitLockBlock(PreferenceStore store, PlayerBridge bridge, ResumeHandle completion) {
        super(1, completion);
        this.store = store;
        this.bridge = bridge;
    }

    @Override
    public Object invoke(Object p1) {
        return new InitLockBlock(store, bridge, (ResumeHandle) p1).invokeSuspend(UnitResult.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object value) {
        if (label == 0) {
            label = 1;
            current = ((StoreState) PreferenceStore.readData(store, true, this)).data;
            tasks = (List) bridge.extra;
        } else if (value instanceof Throwable) {
            // Resumed with a task's failure: resumeWith passes a returned Throwable on as the failure.
            return value;
        } else {
            current = (PreferenceMap) value;
        }
        while (next < tasks.size()) {
            Object out = ((BinaryFunction) tasks.get(next++)).invoke(current, this);
            if (out == SuspendSignal.COROUTINE_SUSPENDED) {
                return out;
            }
            current = (PreferenceMap) out;
        }
        StoreState state = store.writeData(current);
        bridge.extra = null;
        return state;
    }
}
