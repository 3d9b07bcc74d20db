package unnamed;

/** Codec MIME helpers. */
public final class CodecUtils {
    private CodecUtils() {}

    /**
     * The other MIME type a decoder may accept for the format (ExoPlayer's rule): E-AC-3 JOC plays
     * on an E-AC-3 decoder, and Dolby Vision profiles 9 (AVC base layer) and 4/8 (HEVC base layer)
     * play on an AVC/HEVC decoder. Otherwise null.
     */
    public static String getAlternativeMimeType(Format format) {
        if ("audio/eac3-joc".equals(format.sampleMimeType)) {
            return "audio/eac3";
        }
        if ("video/dolby-vision".equals(format.sampleMimeType) && format.codecs != null) {
            String[] parts = format.codecs.split("\\.");
            if (parts.length < 2) {
                return null;
            }
            switch (parts[0] + "." + parts[1]) {
                case "dvav.09":
                case "dva1.09":
                    return "video/avc";
                case "dvhe.04":
                case "dvhe.08":
                case "dvh1.08":
                    return "video/hevc";
                default:
                    return null;
            }
        }
        return null;
    }
}
