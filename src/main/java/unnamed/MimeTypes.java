package unnamed;

/** MIME type normalisation. */
public final class MimeTypes {
    private MimeTypes() {}

    /** Maps known aliases to the canonical type; anything else (and null) comes back unchanged. */
    public static String getMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        switch (mimeType) {
            case "audio/x-flac":
                return "audio/flac";
            case "audio/mp3":
            case "audio/x-mp3":
                return "audio/mpeg";
            case "audio/x-wav":
                return "audio/wav";
            default:
                return mimeType;
        }
    }
}
