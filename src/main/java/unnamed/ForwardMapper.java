/*
 * get and size read through to backing on every call, so the view follows changes to backing and
 * function runs again on each get. Index-based set, add and remove fall to AbstractList, which
 * throws UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractList;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Function;

/** A list view showing each element of backing through function. */
public class ForwardMapper extends AbstractList {
    public final List backing;
    public final Function function;

    public ForwardMapper(List backing, Function function) {
        this.backing = backing;
        this.function = function;
    }

    @Override
    public Object get(int index) {
        return function.apply(backing.get(index));
    }

    @Override
    public int size() {
        return backing.size();
    }

    /**
     * Wraps backing's own iterator at index with kind 0; InverseMapper passes 1.
     */
    @Override
    public ListIterator listIterator(int index) {
        return new ListIteratorWrapper(this, backing.listIterator(index), 0);
    }
}
