package unnamed;

/** Formats one byte of a MAC address; the ':' comes from HexFormatter's separator. */
public final class ColonSeparator {
    public String apply(byte b) {
        return String.format("%02X", b & 0xFF);
    }
}
