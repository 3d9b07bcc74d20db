/*
 * Runs one of five actions chosen by kind on a target with one argument: forward a listener to an
 * event dispatcher, reset an item processor to a new pending item, swap a component's output
 * config, pass a payload with a listener and a Long to a dispatcher, or mark a worker inactive and
 * release a latch. Target and argument must have the types the chosen case casts to.
 */
package unnamed;

import android.util.Pair;

import java.util.concurrent.CountDownLatch;

public final class DispatchRunnable implements Task {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ListenerOwner owner = (ListenerOwner) target;
                EventListener listener = (EventListener) argument;
                ((EventDispatcher) owner.events).handle(listener);
            }
            break;
            case 1: {
                final ItemProcessor processor = (ItemProcessor) target;
                final PendingItem item = (PendingItem) argument;
                // The counter goes back to 0 whenever a new pending item is set.
                processor.counter = 0;
                processor.pending = item;
            }
            break;
            case 2: {
                ConfiguredComponent component = (ConfiguredComponent) target;
                OutputConfig config = (OutputConfig) argument;
                // Holds the component's monitor so the reset, the change flag and the new config
                // are updated as one step; equal configs leave everything untouched.
                synchronized (component) {
                        if (!MediaUtil.areEqual(component.config, config)) {
                            OutputConfig current = component.config;
                            if ((current != null) && ((config == null) || (!current.key.equals(config.key)))) {
                                component.reset();
                            }
                            OutputConfig previous = component.config;
                            component.configChanged = (previous == null) || (config == null) || (previous.primary != config.primary || previous.secondary != config.secondary);
                            component.config = config;
                        }
                    }
            }
            break;
            case 3: {
                EventSource source = (EventSource) target;
                Pair pair = (Pair) argument;
                EventDispatcher dispatcher = (EventDispatcher) source.dispatcher;
                ObjectPair payload = (ObjectPair) source.payload;
                EventListener listener = (EventListener) pair.first;
                Long value = (Long) pair.second;
                dispatcher.handleWith(payload, listener, value);
            }
            break;
            default: {
                final Worker worker = (Worker) this.target;
                CountDownLatch countDownLatch = (CountDownLatch) this.argument;

                synchronized (worker.lock) {
                    // The flag is cleared before the latch is counted down, so a thread returning
                    // from await sees active as false.
                    worker.active = false;
                }
                countDownLatch.countDown();

            }
            break;
        }
    }
}
