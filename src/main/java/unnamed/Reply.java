package unnamed;

/** Receives a decoded message or reply. */
public interface Reply {
    void reply(Object message);
}
