package unnamed;

/** What {@link UriLoader#load} returns. */
public interface LoadedResource {
}
