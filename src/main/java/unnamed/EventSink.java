/*
 * Single-method callback that is handed one listener object per call.
 */
package unnamed;

public interface EventSink {
    void invoke(Object listener);
}
