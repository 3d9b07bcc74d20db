package unnamed;

/** The library installer of the native-library role; only its constructor is used. */
public final class LibraryInstaller {
    public final int kind;

    public LibraryInstaller(int kind) {
        this.kind = kind;
    }
}
