package unnamed;

/** When an analytics event happened (passed to ChannelHandler's constructors and discarded). */
public final class EventTime {
}
