/*
 * hasNext and remove go straight to delegate and only next is transformed, so remove deletes the
 * underlying element that was returned last.
 */
package unnamed;

import java.util.Iterator;

/** An iterator that passes each element of delegate through transform. */
public abstract class ListIteratorDelegate implements Iterator {
    public final Iterator delegate;

    public ListIteratorDelegate(Iterator delegate) {
        this.delegate = delegate;
    }

    /**
     * Called once for each next(); its return value is what callers receive.
     */
    public abstract Object transform(Object value);

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public Object next() {
        return transform(delegate.next());
    }

    @Override
    public void remove() {
        delegate.remove();
    }
}
