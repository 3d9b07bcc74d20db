package unnamed;

/** Receives each batch of parsed cues. */
public interface CueConsumer {
    void accept(TimedCues cues);
}
