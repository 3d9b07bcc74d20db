package unnamed;

/** The system library loader of the native-library role; nothing calls into it. */
public final class NativeLibraryLoader {
}
