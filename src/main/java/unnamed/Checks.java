package unnamed;

import java.io.Closeable;
import java.io.IOException;

/** Static checks shared by the Java and Kotlin files. */
public final class Checks {
    private Checks() {}

    /** A frame resumed with a failure carries the Throwable itself as its result. */
    public static void throwOnFailure(Object result) throws Throwable {
        if (result instanceof Throwable) {
            throw (Throwable) result;
        }
    }

    public static Object checkInitialized(Object value) {
        if (value == null) {
            throw new IllegalStateException();
        }
        return value;
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static Object checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    /** Closes c; a failure to close is added to cause as suppressed instead of being thrown. */
    public static void closeWithSuppressed(Closeable c, Throwable cause) throws IOException {
        if (c == null) {
            return;
        }
        if (cause == null) {
            c.close();
            return;
        }
        try {
            c.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
