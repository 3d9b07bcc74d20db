package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates a StarGroupList from a given index; remove() is refused (Iterator's default). */
public final class ObjectIterator implements Iterator<Object> {
    private final StarGroupList list;
    private int index;

    public ObjectIterator(StarGroupList list, int index) {
        this.list = list;
        this.index = index;
    }

    @Override
    public boolean hasNext() {
        return index < list.size();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return list.get(index++);
    }
}
