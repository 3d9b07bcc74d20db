package unnamed;

/** A worker that is active until stopped; active is read and written under lock. */
public final class Worker {
    public final Object lock = new Object();
    public boolean active = true;
}
