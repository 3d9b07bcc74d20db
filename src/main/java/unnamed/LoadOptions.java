package unnamed;

/** Options for {@link UriLoader#load}. */
public interface LoadOptions {
}
