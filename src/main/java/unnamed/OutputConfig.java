/*
 * hashCode combines the same three values that equals compares, so equal configs hash equally and
 * work as map keys.
 */
package unnamed;

/** An output target (key) and its two dimensions; equal when all three are. */
public final class OutputConfig {
    public final Object key;
    public final int primary;
    public final int secondary;

    public OutputConfig(Object key, int primary, int secondary) {
        this.key = key;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false; a null key throws
        // NullPointerException here and in hashCode.
        if (!(o instanceof OutputConfig)) {
            return false;
        }
        OutputConfig other = (OutputConfig) o;
        return key.equals(other.key) && primary == other.primary && secondary == other.secondary;
    }

    @Override
    public int hashCode() {
        // With key hash 1, primary 2 and secondary 3: (31 + 2) * 31 + 3 = 1026.
        return (key.hashCode() * 31 + primary) * 31 + secondary;
    }
}
