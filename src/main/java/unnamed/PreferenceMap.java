package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** A preferences snapshot (frozen) or a copy being edited (not frozen). */
public final class PreferenceMap {
    private final Map map;
    /** Its value is set to true to freeze the map. */
    public final kotlin.Lazy<AtomicBoolean> frozenFlag;

    public PreferenceMap(Map map, boolean frozen) {
        this.map = map;
        this.frozenFlag = kotlin.LazyKt.lazyOf(new AtomicBoolean(frozen));
    }

    /** The entries; writable through the result only while not frozen. */
    public Map asMap() {
        return frozenFlag.getValue().get() ? Collections.unmodifiableMap(map) : map;
    }
}
