package unnamed;

import java.util.Comparator;
import java.util.Map;

/** Orders Wi-Fi network maps strongest first (descending "rssi"). */
public final class NetworkComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return Integer.compare((Integer) ((Map) b).get("rssi"), (Integer) ((Map) a).get("rssi"));
    }
}
