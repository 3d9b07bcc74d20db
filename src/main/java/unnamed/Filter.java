/*
 * Single-method lookup from a time, timeUs, to a long sample index.
 */
package unnamed;

public interface Filter {
    long getSampleIndex(long timeUs);
}
