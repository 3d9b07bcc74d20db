package unnamed;

import java.util.AbstractList;
import java.util.ListIterator;

/**
 * Transforming list iterator decorator: elements read from the delegate
 * are passed through the source list's function.
 *
 * <p>{@code set} and {@code add} throw
 * {@link UnsupportedOperationException}.
 */
public final class ListIteratorWrapper extends ListIteratorDelegate implements ListIterator {
    /** Selects the concrete type {@link #source} is cast to in {@link #transform}. */
    public final int kind;
    /** The transforming list this iterator belongs to. */
    public final AbstractList source;

    public ListIteratorWrapper(AbstractList source, ListIterator delegate, int kind) {
        super(delegate);
        this.kind = kind;
        this.source = source;
    }

    /** Applies the source list's function to an element read from the delegate. */
    @Override
    public final Object transform(Object value) {
        // kind 0 requires source to be a ForwardMapper; any other value requires an InverseMapper.
        // Otherwise the cast throws.
        switch (kind) {
            case 0:
                return ((ForwardMapper) source).function.apply(value);
            default:
                return ((InverseMapper) source).function.apply(value);
        }
    }

    @Override
    public final void add(Object e) {
        // Elements are exposed only in transformed form, so writes through this iterator are
        // refused.
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasPrevious() {
        return ((ListIterator) delegate).hasPrevious();
    }

    @Override
    public final int nextIndex() {
        return ((ListIterator) delegate).nextIndex();
    }

    @Override
    public final Object previous() {
        // Elements read backwards are transformed the same way. Index queries pass through
        // unchanged.
        return transform(((ListIterator) delegate).previous());
    }

    @Override
    public final int previousIndex() {
        return ((ListIterator) delegate).previousIndex();
    }

    @Override
    public final void set(Object e) {
        throw new UnsupportedOperationException();
    }
}
