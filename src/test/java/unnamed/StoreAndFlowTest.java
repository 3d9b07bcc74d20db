/*
 * Tests PlayerBridge as a suspending loader that takes a RunMutex, reads a PreferenceStore into
 * its cache, runs init tasks and completes a CompletionSignal. SafeRunner's flow collection is
 * tested as well. Suspending calls return S and later resume the caller frame, whose result lands
 * in got. Tests park a continuation in parked and resume it by hand to step through each
 * suspension. They check that the mutex is free again afterwards, on success and on failure, and
 * that init tasks run only once.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class StoreAndFlowTest {
    /**
     * S marks a suspended call, and U is the unit result of a completed one.
     */
    static final Object S = SuspendSignal.COROUTINE_SUSPENDED, U = UnitResult.INSTANCE;
    Object got;
    ResumeHandle parked;
    /**
     * Stands for the suspended caller: its context is ctx, and whatever it resumes with is stored
     * in got.
     */
    final SuspendFrame caller = new SuspendFrame(new ResumeHandle() {
        public Object getContext() { return "ctx"; }
        public void resumeWith(Object r) { got = r; }
    }) {
        public Object invokeSuspend(Object r) { return r; }
    };

    PlayerBridge bridge(Object tasks) throws Exception {
        PlayerBridge b = new PlayerBridge();
        b.host = new RunMutex();
        b.setSink(new CompletionSignal());
        File f = File.createTempFile("prefs", null);
        // Deleting the temp file leaves a fresh path, so the store starts with no data on disk.
        f.delete();
        f.deleteOnExit();
        b.setState(new PreferenceStore(f));
        b.extra = tasks;
        return b;
    }

    static Object get(StoreState s, String key) { return s.data.asMap().get(key); }

    @Test
    public void loadsTheStoreIntoItsCacheAndUnlocks() throws Exception {
        PlayerBridge b = bridge(null);
        PreferenceStore store = (PreferenceStore) b.getState();
        store.writeData(new PreferenceMap(new HashMap<>(Map.of("a", "1")), false));
        // With the mutex free the whole load finishes without suspending. It fills the cache,
        // completes the signal and releases the mutex.
        assertSame(U, b.collectSuspend(caller));
        assertEquals("1", get(store.cache.state, "a"));
        assertSame(U, ((CompletionSignal) b.getSink()).state());
        assertSame(U, ((RunMutex) b.host).lock(caller));
        PlayerBridge c = bridge(null);
        RunMutex m = (RunMutex) c.host;
        // The caller holds the mutex first, so collecting must suspend until it is released.
        m.lock(caller);
        assertSame(S, c.collectSuspend(caller));
        ((CompletionSignal) c.getSink()).complete(U);
        // The signal was completed from outside before unlocking. The resumed collection then
        // finishes with U and leaves the cache empty.
        m.unlock(null);
        assertSame(U, got);
        assertNull(((PreferenceStore) c.getState()).cache.state);
        assertSame(U, m.lock(caller));
    }

    @Test
    public void initTasksRunOnceAfterTheMutexAndTheTaskResume() throws Exception {
        // The edit writes k=v, then parks its continuation so the task stays suspended.
        BinaryFunction edit = (m, k) -> {
            ((PreferenceMap) m).asMap().put("k", "v");
            parked = (ResumeHandle) k;
            return S;
        };
        PlayerBridge b = bridge(List.of(new MapCopyContinuation(edit, null, 1)));
        PreferenceStore store = (PreferenceStore) b.getState();
        RunMutex m = (RunMutex) b.host;
        m.lock(caller);
        assertSame(S, b.collectSuspend(caller));
        m.unlock(null);
        assertNull(store.cache.state);
        // Resuming the task lets the load finish: the caller gets U and the task list is cleared.
        // k=v ends up both in the cache and in the file.
        parked.resumeWith(U);
        assertSame(U, got);
        assertNull(b.extra);
        assertEquals("v", get(store.cache.state, "k"));
        assertEquals("v", get((StoreState) PreferenceStore.readData(store, false, caller), "k"));
        assertSame(U, m.lock(caller));
        // A second collect runs no tasks and returns at once.
        assertSame(U, b.collectSuspend(caller));
    }

    @Test
    public void aFailureUnlocksAndPropagates() throws Exception {
        RuntimeException boom = new RuntimeException();
        // The task parks on its first run and throws on any later run.
        PlayerBridge b = bridge(List.of((BinaryFunction) (m, k) -> {
            if (parked != null) throw boom;
            parked = (ResumeHandle) k;
            return S;
        }));
        assertSame(S, b.collectSuspend(caller));
        // Resuming with the exception delivers it to the caller as its result.
        parked.resumeWith(boom);
        assertSame(boom, got);
        // The retry reaches the task again, which now throws, and the exception surfaces directly.
        // Both mutexes are free afterwards, and the signal is still pending.
        assertSame(boom, assertThrows(RuntimeException.class, () -> b.collectSuspend(caller)));
        assertSame(U, ((RunMutex) b.host).lock(caller));
        assertSame(U, ((PreferenceStore) b.getState()).coordinator().mutex.lock(caller));
        assertTrue(((CompletionSignal) b.getSink()).state() instanceof PendingState);
    }

    @Test
    public void suspendLambdas() {
        PreferenceMap out = new PreferenceMap(new HashMap<>(), false);
        // The continuation returns the function's result and marks it frozen.
        assertSame(out, new MapCopyContinuation((m, k) -> out, null, 0).invoke(new PreferenceMap(Map.of(), true), caller));
        assertTrue(out.frozenFlag.getValue().get());
        assertThrows(NullPointerException.class, () -> new SuspendThrowStub(1, null).invoke(caller));
    }

    @Test
    public void safeRunnerRunsTheActionOnceWithAGuardedCollector() {
        FlowSink sink = new FlowSink() {};
        List<Object> seen = new ArrayList<>();
        SafeRunner r = new SafeRunner((s, f) -> seen.add(s) ? U : null, (s, c, f) -> {
            seen.add(s);
            seen.add(c);
            parked = f;
            return S;
        });
        // The action suspends, so collect returns S. The three recorded entries are the sink, the
        // guarded collector and a null, in that order.
        assertSame(S, r.collect(sink, caller));
        GuardedCollector g = (GuardedCollector) seen.get(1);
        assertEquals(List.of(sink, g), seen.subList(0, 2));
        assertNull(seen.get(2));
        assertSame(sink, g.sink);
        // The collector takes its context from the caller's frame.
        assertEquals("ctx", g.context);
        assertFalse(g.released);
        parked.resumeWith(U);
        // The collector is released only once the parked action resumes, and the caller then gets
        // U.
        assertTrue(g.released);
        assertSame(U, got);
    }

    @Test
    public void upstreamFailureReachesTheActionAndIsRethrown() {
        RuntimeException up = new RuntimeException(), own = new RuntimeException();
        List<Object> seen = new ArrayList<>();
        FlowSource fail = (s, f) -> { throw up; };
        assertSame(up, assertThrows(RuntimeException.class, () -> new SafeRunner(fail, (s, c, f) -> {
            // The action sees the upstream failure both on a FailedCollector and as its second
            // argument, and that failure is rethrown.
            seen.add(((FailedCollector) s).failure);
            seen.add(c);
            return U;
        }).collect(new FlowSink() {}, caller)));
        assertEquals(List.of(up, up), seen);
        assertSame(own, assertThrows(RuntimeException.class,
                () -> new SafeRunner(fail, (s, c, f) -> { throw own; }).collect(new FlowSink() {}, caller)));
        // When the action throws its own exception, that one propagates with the upstream failure
        // attached as suppressed.
        assertSame(up, own.getSuppressed()[0]);
    }
}
