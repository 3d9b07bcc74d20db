package unnamed;

/** Handles incoming method calls. */
public interface Receiver {
    void onMethodCall(MethodCall call, MethodResult result);
}
