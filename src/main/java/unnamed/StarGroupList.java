package unnamed;

/** A read-only list (track groups, cues). */
public final class StarGroupList {
    private final Object[] items;

    public StarGroupList(Object... items) {
        this.items = items;
    }

    public int size() {
        return items.length;
    }

    public Object get(int index) {
        return items[index];
    }

    public ObjectIterator listIterator(int index) {
        return new ObjectIterator(this, index);
    }
}
