package unnamed;

public final class HexFormatter {
    private HexFormatter() {}

    /** Joins transform's text of each byte with separator. The mask (defaulted arguments) is unused. */
    public static String join(byte[] bytes, String separator, ColonSeparator transform, int defaultsMask) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(transform.apply(bytes[i]));
        }
        return sb.toString();
    }
}
