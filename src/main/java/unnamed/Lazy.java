package unnamed;

/** Creates its value on the first getValue() and returns the same value afterwards. */
public final class Lazy {
    public final LazyInitializer initializer;
    private Object value;

    public Lazy(LazyInitializer initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        if (value == null) {
            value = initializer.create();
        }
        return value;
    }
}
