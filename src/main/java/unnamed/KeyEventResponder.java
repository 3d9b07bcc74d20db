package unnamed;

/** Receives whether Flutter handled a key event. */
public interface KeyEventResponder {
    void onKeyEventHandled(boolean handled);
}
