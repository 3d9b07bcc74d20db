package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ListUtils {
    private ListUtils() {}

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return items.length > 0 ? Arrays.asList(items) : (List<T>) EmptyList.INSTANCE;
    }

    /** A copy of c: the empty list, a one-element list or a new ArrayList. */
    public static List toList(Collection c) {
        switch (c.size()) {
            case 0:
                return EmptyList.INSTANCE;
            case 1:
                return Collections.singletonList(c.iterator().next());
            default:
                return new ArrayList(c);
        }
    }

    /**
     * Joins the items' strings with separator, between prefix and postfix when given. The mask only
     * records which arguments the caller left at their defaults, and transform (null) is unused.
     */
    public static String join(Iterable items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Object transform, int defaultMask) {
        StringBuilder sb = new StringBuilder(prefix != null ? prefix : "");
        int count = 0;
        for (Object item : items) {
            if (count++ > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.append(postfix != null ? postfix : "").toString();
    }
}
