package unnamed;

public abstract class ExtensionRegistryLoader {
    // Null when the protobuf extension registry is not on the classpath.
    public static final Class extensionRegistryClass;

    static {
        Class<?> cls = null;
        try {
            // Looked up by name so this class loads even without protobuf present.
            cls = Class.forName("androidx.datastore.preferences.protobuf.ExtensionRegistry");
        } catch (ClassNotFoundException unused) {
        }
        extensionRegistryClass = cls;
    }
}
