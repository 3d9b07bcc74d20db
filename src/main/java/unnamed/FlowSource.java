package unnamed;

/** A producer that pushes its values into sink; returns COROUTINE_SUSPENDED or a finished value. */
public interface FlowSource {
    Object collect(FlowSink sink, SuspendFrame frame);
}
