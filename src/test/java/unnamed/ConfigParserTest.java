/*
 * Tests ConfigParser on wg-quick style text. The first test reads a full config with comments,
 * mixed-case section and key names, a repeated key and two peers. The second is a table of
 * malformed inputs, each paired with the exact error message the parser must give. Values are read
 * back from interfaceValues and from the ordered peers list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ConfigParserTest {
    /**
     * 43 letters plus '=' make 44 characters, the base64 length of a 32-byte key.
     */
    static final String K = "A".repeat(43) + "=";
    /**
     * Smallest valid [Interface] prefix, so each error case below fails only on the line it
     * appends.
     */
    static final String I = "[Interface]\nPrivateKey = " + K + "\n";

    static ConfigParser parse(String text) throws Exception {
        return ConfigParser.parse(new BufferedReader(new StringReader(text)));
    }

    @Test
    public void readsAWgQuickConfig() throws Exception {
        // Lowercase and uppercase section and key names, a trailing # comment and
        // PersistentKeepalive = off must all be accepted.
        ConfigParser c = parse("# wg0\n\n[interface]\nprivatekey = " + K + " # mine\n"
                + "Address = 10.0.0.2/32, fd00::2/128\nADDRESS = ::ffff:1.2.3.4\nDNS = 1.1.1.1\n"
                + "ListenPort = 51820\nMTU = 1420\n[PEER]\nPublicKey = " + K + "\nPresharedKey = " + K
                + "\nAllowedIPs = 0.0.0.0/0, ::/0\nEndpoint = [fd00::1]:51820\nPersistentKeepalive = off\n"
                + "[Peer]\nPublicKey = " + K + "\nEndpoint = vpn.example.com:1\nPersistentKeepalive = 25");
        // Keys come back under their canonical spelling, and the trailing comment is stripped from
        // the value.
        assertEquals(K, c.interfaceValues.get("PrivateKey"));
        // Repeated Address lines are joined by a comma and a space, in file order.
        assertEquals("10.0.0.2/32, fd00::2/128, ::ffff:1.2.3.4", c.interfaceValues.get("Address"));
        List<Map<String, String>> p = c.peers;
        // Peers stay in file order, and the bracketed IPv6 endpoint keeps its brackets.
        assertEquals("[fd00::1]:51820 vpn.example.com:1", p.get(0).get("Endpoint") + " " + p.get(1).get("Endpoint"));
    }

    @Test
    public void rejectsBadConfigsWithAReadableMessage() {
        // Flat array of input and expected-message pairs. An IPv6 endpoint must be bracketed, and
        // ListenPort and MTU must fit 0 to 65535.
        String[] cases = {
            "", "The configuration is empty.",
            "[Peer]\nPublicKey = " + K, "The configuration has no [Interface] section.",
            "PrivateKey = x", "This line is outside a section: PrivateKey = x",
            "[Foo]", "Unknown section [Foo].",
            I + "Table = off", "Unknown key Table in [Interface].",
            I + "[Peer]\nAddress = 10.0.0.1", "Unknown key Address in [Peer].",
            I + "MTU", "Expected \"Key = Value\": MTU",
            "[Interface]\nDNS = 1.1.1.1", "[Interface] has no PrivateKey.",
            I + "[Peer]\nEndpoint = h:1", "A [Peer] has no PublicKey.",
            "[Interface]\nPrivateKey = AAAA", "PrivateKey is not a valid key: AAAA",
            I + "[Peer]\nPublicKey = " + K + "\nPresharedKey = !x", "PresharedKey is not a valid key: !x",
            I + "Address = 10.0.0.2/33", "Address has an invalid address: 10.0.0.2/33",
            I + "Address = 10.0.0.2, 1.2.3", "Address has an invalid address: 1.2.3",
            I + "Address = fd00::1::2/64", "Address has an invalid address: fd00::1::2/64",
            I + "Address = 1:2:3:4:5:6:7:8:9", "Address has an invalid address: 1:2:3:4:5:6:7:8:9",
            I + "Address = 10.0.0.2/", "Address has an invalid address: 10.0.0.2/",
            I + "[Peer]\nEndpoint = 1.2.3.4", "Endpoint must be host:port: 1.2.3.4",
            I + "[Peer]\nEndpoint = fd00::1:51820", "Endpoint must be host:port: fd00::1:51820",
            I + "ListenPort = abc", "ListenPort must be a whole number from 0 to 65535: abc",
            I + "MTU = 70000", "MTU must be a whole number from 0 to 65535: 70000",
        };
        for (int i = 0; i < cases.length; i += 2) {
            String message;
            try {
                parse(cases[i]);
                // A config that parses yields the text parsed, so the failed assertion shows which
                // case was wrongly accepted.
                message = "parsed";
            } catch (Exception e) {
                message = e.getMessage();
            }
            assertEquals(cases[i + 1], message);
        }
    }
}
