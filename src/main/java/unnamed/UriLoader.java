package unnamed;

import android.net.Uri;

import java.io.IOException;

/** Loads the resource at a URI. */
public interface UriLoader {

  /**
   * @param uri The URI of the data to load.
   * @param config Options for the load.
   * @return The loaded resource.
   * @throws IOException If loading fails.
   */
  LoadedResource load(Uri uri, LoadOptions config) throws IOException;
}
