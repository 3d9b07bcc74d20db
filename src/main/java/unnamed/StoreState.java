package unnamed;

/** A loaded state of a PreferenceStore; a higher version is newer. */
public final class StoreState {
    public final PreferenceMap data;
    public final int version;

    public StoreState(PreferenceMap data, int version) {
        this.data = data;
        this.version = version;
    }
}
