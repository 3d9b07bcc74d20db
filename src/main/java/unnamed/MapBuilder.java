package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilder {
    private MapBuilder() {}

    /** A map of the pairs in argument order; a later duplicate key wins and null values are kept. */
    public static Map<String, Object> mapOf(KeyValuePair... pairs) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (KeyValuePair pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }
}
