package unnamed;

/** Parses {@code length} bytes of subtitle data from {@code offset} and hands the cues to {@code output}. */
public interface CueParser {
    void parse(byte[] data, int offset, int length, CueParserOptions options, CueConsumer output);
}
