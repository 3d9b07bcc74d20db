package unnamed;

/**
 * A component with an output config. Readers and writers of config, configChanged and output hold
 * the component's monitor.
 */
public final class ConfiguredComponent {
    public OutputConfig config;
    /** Tells the next use to re-apply the size. */
    public boolean configChanged;
    /** What was built on the current config's key. */
    public Object output;

    /** Drops the output bound to the old config's key. */
    public void reset() {
        output = null;
    }
}
