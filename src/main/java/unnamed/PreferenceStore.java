package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Preferences kept in one java.util.Properties file. Values are written as strings, so they read
 * back as strings.
 */
public final class PreferenceStore {
    public final File file;
    /** The newest state this process has loaded or written. */
    public final Cache cache = new Cache();
    private final Coordinator coordinator = new Coordinator();
    /** Raised by every write; guarded by this. */
    private int version;

    public PreferenceStore(File file) {
        this.file = file;
    }

    public Coordinator coordinator() {
        return coordinator;
    }

    /**
     * Reads the file (a missing file is empty) into a frozen PreferenceMap. Never suspends.
     * Reads and writes synchronize on the store (one process), so hasWriteFileLock changes nothing.
     */
    public static Object readData(PreferenceStore store, boolean hasWriteFileLock, SuspendFrame frame) {
        synchronized (store) {
            Map map = new LinkedHashMap();
            if (store.file.exists()) {
                Properties props = new Properties();
                try (InputStream in = new FileInputStream(store.file)) {
                    props.load(in);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                map.putAll(props);
            }
            return new StoreState(new PreferenceMap(map, true), store.version);
        }
    }

    /** Replaces the file's content with data and returns the new state. */
    public synchronized StoreState writeData(PreferenceMap data) {
        Properties props = new Properties();
        for (Object o : data.asMap().entrySet()) {
            Map.Entry e = (Map.Entry) o;
            props.setProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new StoreState(data, ++version);
    }

    public static final class Cache {
        public StoreState state;

        /** Keeps next only when it is newer than the state held. */
        public synchronized void tryUpdate(StoreState next) {
            if (state == null || next.version > state.version) {
                state = next;
            }
        }
    }

    /** Runs blocks one at a time. */
    public static final class Coordinator {
        public final RunMutex mutex = new RunMutex();

        /** Runs block (called with its continuation) under the mutex; returns its result or COROUTINE_SUSPENDED. */
        public Object lock(UnaryFunction block, SuspendFrame frame) {
            return new LockFrame(mutex, block, frame).invokeSuspend(UnitResult.INSTANCE);
        }
    }

    /** Frame of Coordinator.lock: label 0 takes the mutex, 1 runs the block, 2 releases the mutex. */
    private static final class LockFrame extends SuspendFrame {
        private final RunMutex mutex;
        private final UnaryFunction block;

        LockFrame(RunMutex mutex, UnaryFunction block, ResumeHandle completion) {
            super(completion);
            this.mutex = mutex;
            this.block = block;
        }

        @Override
        public Object invokeSuspend(Object value) {
            if (label == 0) {
                label = 1;
                if (mutex.lock(this) == SuspendSignal.COROUTINE_SUSPENDED) {
                    return SuspendSignal.COROUTINE_SUSPENDED;
                }
            }
            if (label == 1) {
                label = 2;
                try {
                    value = block.invoke(this);
                } catch (Throwable e) {
                    mutex.unlock(null);
                    throw e;
                }
                if (value == SuspendSignal.COROUTINE_SUSPENDED) {
                    return value;
                }
            }
            mutex.unlock(null);
            // After a resume, a Throwable value is the block's failure: resumeWith passes a returned
            // Throwable on as the failure.
            return value;
        }
    }
}
