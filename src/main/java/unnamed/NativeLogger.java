package unnamed;

/** Optional logger of the native-library role; its presence turns logging on. */
public interface NativeLogger {
}
