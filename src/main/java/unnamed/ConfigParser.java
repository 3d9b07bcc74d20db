/*
 * Validates the config text line by line and collects it into interfaceValues and peers. parse
 * tracks the current section map and its allowed keys, strips comments and maps each key to its
 * canonical spelling. Before storing a value it checks it with checkKey, checkCidrs, checkEndpoint
 * or checkNumber. After the last line it checks for an [Interface] with a PrivateKey and a
 * PublicKey in each peer. The helpers keep no state; they throw IllegalArgumentException or return
 * a boolean.
 */
package unnamed;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A WireGuard (wg-quick) config: its [Interface] values and one map per [Peer], each keyed by the
 * key's usual spelling (e.g. "PrivateKey"). parse() checks the text and throws with a readable
 * message when it is not a valid config. Host names are kept as written, never resolved.
 */
public final class ConfigParser {
    private static final String[] INTERFACE_KEYS = {"PrivateKey", "Address", "DNS", "ListenPort", "MTU"};
    private static final String[] PEER_KEYS =
            {"PublicKey", "PresharedKey", "AllowedIPs", "Endpoint", "PersistentKeepalive"};

    public final Map<String, String> interfaceValues = new LinkedHashMap<>();
    public final List<Map<String, String>> peers = new ArrayList<>();

    public static ConfigParser parse(BufferedReader reader) throws Exception {
        ConfigParser config = new ConfigParser();
        // Stays true only when every line is blank or a comment, which gets its own message below.
        boolean empty = true;
        boolean hasInterface = false;
        Map<String, String> section = null;
        String[] keys = null;
        for (String line; (line = reader.readLine()) != null; ) {
            int comment = line.indexOf('#');
            // Everything from the first '#' on is dropped, so "ListenPort = 51820 # server" keeps
            // "51820".
            line = (comment >= 0 ? line.substring(0, comment) : line).trim();
            if (line.isEmpty()) {
                continue;
            }
            empty = false;
            if (line.startsWith("[")) {
                if (line.equalsIgnoreCase("[Interface]")) {
                    hasInterface = true;
                    // A second [Interface] header writes into the same map, so its values merge
                    // with those of the first.
                    section = config.interfaceValues;
                    keys = INTERFACE_KEYS;
                } else if (line.equalsIgnoreCase("[Peer]")) {
                    // Each [Peer] header starts a new map, even if no keys follow; such a peer
                    // then fails the PublicKey check after the loop.
                    section = new LinkedHashMap<>();
                    config.peers.add(section);
                    keys = PEER_KEYS;
                } else {
                    throw new IllegalArgumentException("Unknown section " + line + ".");
                }
                continue;
            }
            if (section == null) {
                throw new IllegalArgumentException("This line is outside a section: " + line);
            }
            int equals = line.indexOf('=');
            if (equals < 0) {
                throw new IllegalArgumentException("Expected \"Key = Value\": " + line);
            }
            // Only the first '=' splits the line, so a base64 value that ends in '=' keeps its
            // padding.
            String name = line.substring(0, equals).trim();
            String value = line.substring(equals + 1).trim();
            String key = null;
            // Matching ignores case, so "privatekey" is stored as "PrivateKey"; a key from the
            // other section, such as Endpoint under [Interface], is unknown here.
            for (String known : keys) {
                if (known.equalsIgnoreCase(name)) {
                    key = known;
                }
            }
            if (key == null) {
                throw new IllegalArgumentException("Unknown key " + name + " in "
                        + (keys == INTERFACE_KEYS ? "[Interface]." : "[Peer]."));
            }
            // DNS has no case here and is stored unchecked.
            switch (key) {
                case "PrivateKey":
                case "PublicKey":
                case "PresharedKey":
                    checkKey(key, value);
                    break;
                case "Address":
                case "AllowedIPs":
                    checkCidrs(key, value);
                    break;
                case "Endpoint":
                    checkEndpoint(value);
                    break;
                case "ListenPort":
                case "MTU":
                case "PersistentKeepalive":
                    // wg-quick also takes "off" for PersistentKeepalive.
                    if (!(key.equals("PersistentKeepalive") && value.equalsIgnoreCase("off"))) {
                        checkNumber(key, value);
                    }
                    break;
                default:
                    break;
            }
            // Address, DNS and AllowedIPs may be given on several lines; their lists add up.
            if (section.containsKey(key) && (key.equals("Address") || key.equals("DNS") || key.equals("AllowedIPs"))) {
                value = section.get(key) + ", " + value;
            }
            section.put(key, value);
        }
        if (empty) {
            throw new IllegalArgumentException("The configuration is empty.");
        }
        if (!hasInterface) {
            throw new IllegalArgumentException("The configuration has no [Interface] section.");
        }
        if (!config.interfaceValues.containsKey("PrivateKey")) {
            throw new IllegalArgumentException("[Interface] has no PrivateKey.");
        }
        for (Map<String, String> peer : config.peers) {
            if (!peer.containsKey("PublicKey")) {
                throw new IllegalArgumentException("A [Peer] has no PublicKey.");
            }
        }
        return config;
    }

    /** A key is 32 bytes in base64. */
    private static void checkKey(String key, String value) {
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(value);
        } catch (IllegalArgumentException e) {
            bytes = null;
        }
        // Text that is not base64 and text that decodes to another length both land here; a
        // 32-byte key is 44 base64 characters with one '=' of padding.
        if (bytes == null || bytes.length != 32) {
            throw new IllegalArgumentException(key + " is not a valid key: " + value);
        }
    }

    /** A comma-separated list of IPv4 or IPv6 addresses, each with an optional /prefix. */
    private static void checkCidrs(String key, String value) {
        for (String item : value.split(",", -1)) {
            String cidr = item.trim();
            int slash = cidr.indexOf('/');
            String address = slash < 0 ? cidr : cidr.substring(0, slash);
            int maxPrefix = isIpv4(address) ? 32 : isIpv6(address) ? 128 : -1;
            boolean ok = maxPrefix >= 0;
            if (ok && slash >= 0) {
                String prefix = cidr.substring(slash + 1);
                ok = prefix.matches("[0-9]{1,3}") && Integer.parseInt(prefix) <= maxPrefix;
            }
            if (!ok) {
                throw new IllegalArgumentException(key + " has an invalid address: " + cidr);
            }
        }
    }

    /** host:port, with an IPv6 host in brackets. */
    private static void checkEndpoint(String value) {
        // Splitting at the last ':' keeps the colons of a bracketed IPv6 host in the host:
        // "[fd00::1]:51820" gives host "[fd00::1]" and port "51820".
        int colon = value.lastIndexOf(':');
        String host = colon > 0 ? value.substring(0, colon) : "";
        boolean bracketed = host.startsWith("[") && host.endsWith("]");
        // An unbracketed host that contains a colon, such as "fd00::1:51820", fails. So does a
        // colon at position 0 or no colon at all, since either leaves the host empty.
        if (host.isEmpty() || (host.indexOf(':') >= 0 && !bracketed) || !isPort(value.substring(colon + 1))) {
            throw new IllegalArgumentException("Endpoint must be host:port: " + value);
        }
    }

    private static void checkNumber(String key, String value) {
        if (!isPort(value)) {
            throw new IllegalArgumentException(key + " must be a whole number from 0 to 65535: " + value);
        }
    }

    /** A whole number from 0 to 65535. */
    private static boolean isPort(String value) {
        // At most five digits are allowed, so parseInt cannot overflow; "65536" and "99999" then
        // fail the range check.
        return value.matches("[0-9]{1,5}") && Integer.parseInt(value) <= 65535;
    }

    private static boolean isIpv4(String s) {
        // The limit -1 keeps empty parts, so "1.2.3." has four parts and fails on the empty one;
        // leading zeros such as "010" pass.
        String[] parts = s.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /** Eight hex groups, or fewer with one "::"; a dotted IPv4 tail counts as two groups. */
    private static boolean isIpv6(String s) {
        int lastColon = s.lastIndexOf(':');
        if (lastColon < 0) {
            return false;
        }
        if (s.indexOf('.') >= 0) {
            if (!isIpv4(s.substring(lastColon + 1))) {
                return false;
            }
            s = s.substring(0, lastColon + 1) + "0:0";
        }
        int gap = s.indexOf("::");
        if (gap != s.lastIndexOf("::")) {
            return false;
        }
        // Splitting around the gap can leave empty halves, which add no groups, so "::" alone
        // counts 0 groups and passes.
        String[] halves = gap < 0 ? new String[] {s} : new String[] {s.substring(0, gap), s.substring(gap + 2)};
        int groups = 0;
        for (String half : halves) {
            if (half.isEmpty()) {
                continue;
            }
            for (String group : half.split(":", -1)) {
                if (!group.matches("[0-9a-fA-F]{1,4}")) {
                    return false;
                }
                groups++;
            }
        }
        // A gap must stand for at least one group, so fewer than 8 groups must be written; without
        // a gap exactly 8 are needed. Example: "fd00::1" has 2 groups and passes.
        return gap < 0 ? groups == 8 : groups < 8;
    }
}
