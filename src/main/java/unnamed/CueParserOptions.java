package unnamed;

/** Output options given to a {@link CueParser}. */
public interface CueParserOptions {
}
