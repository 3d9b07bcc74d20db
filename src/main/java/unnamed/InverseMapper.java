package unnamed;

import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;
import java.util.function.Function;

/** The random-access kind of {@link ForwardMapper}; its iterators are of kind 1. */
public final class InverseMapper extends ForwardMapper implements RandomAccess {

    public InverseMapper(List backing, Function function) {
        super(backing, function);
    }

    @Override
    public ListIterator listIterator(int index) {
        return new ListIteratorWrapper(this, backing.listIterator(index), 1);
    }
}
