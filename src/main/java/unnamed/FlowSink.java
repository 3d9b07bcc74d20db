package unnamed;

/** The downstream receiver of a FlowSource's values. */
public interface FlowSink {
}
