/*
 * Tests DispatchRunnable, whose kind number picks what run does with its target and argument:
 * notify a listener, hand an item to a processor, apply an output config, or finish a worker on
 * another thread. The config test walks one ConfiguredComponent through a sequence of configs.
 * Each step depends on the state left by the one before, so the order of calls matters.
 */
package unnamed;

import static org.junit.Assert.*;

import android.util.Pair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;

public class DispatchRunnableTest {
    /**
     * Runs the task inline on the test thread.
     */
    static void run(int kind, Object target, Object arg) { new DispatchRunnable(kind, target, arg).run(); }

    @Test
    public void listenerKindsServeOneListener() {
        List<Object> got = new ArrayList<>();
        EventListener l = (e, v) -> { got.add(e); got.add(v); };
        run(0, new ListenerOwner(new EventDispatcher("e")), l);
        ObjectPair p = new ObjectPair();
        // Kind 3 takes the listener and a long from the Pair, and passes the source's ObjectPair
        // as the event.
        run(3, new EventSource(new EventDispatcher("x"), p), new Pair<>(l, 7L));
        assertEquals(Arrays.asList("e", null, p, 7L), got);
    }

    @Test
    public void processorAndWorkerTasks() throws Exception {
        ItemProcessor p = new ItemProcessor();
        p.counter = 5;
        PendingItem i = new PendingItem();
        run(1, p, i);
        assertEquals(0, p.counter);
        assertSame(i, p.pending);
        Worker w = new Worker();
        CountDownLatch latch = new CountDownLatch(1);
        new Thread(new DispatchRunnable(4, w, latch)).start();
        // Blocks until the task on the other thread has counted the latch down.
        latch.await();
        synchronized (w.lock) { assertFalse(w.active); }
        assertNull(ExtensionRegistryLoader.extensionRegistryClass);
    }

    static void check(ConfiguredComponent c, OutputConfig cfg, boolean changed, Object out) {
        assertSame(cfg, c.config);
        assertEquals(changed, c.configChanged);
        assertEquals(out, c.output);
    }

    @Test
    public void outputConfigResetsOnKeyChangeAndFlagsDimensionChanges() {
        ConfiguredComponent c = new ConfiguredComponent();
        c.output = "o";
        OutputConfig a = new OutputConfig("k", 1, 2), b = new OutputConfig("k", 3, 2), d = new OutputConfig("j", 3, 2);
        run(2, c, a);
        check(c, a, true, "o");
        c.configChanged = false;
        // An equal but new config leaves the stored instance and the flag untouched.
        run(2, c, new OutputConfig("k", 1, 2));
        check(c, a, false, "o");
        // Same key with new dimensions replaces the config and sets the flag, but keeps the
        // output.
        run(2, c, b);
        check(c, b, true, "o");
        c.configChanged = false;
        // A new key replaces the config and clears the output without setting the flag.
        run(2, c, d);
        check(c, d, false, null);
        c.output = "o";
        // A null config clears both and sets the flag.
        run(2, c, null);
        check(c, null, true, null);
    }
}
