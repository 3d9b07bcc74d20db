package unnamed;

/** Hands out the output of each track of an extracted source. */
public interface ExtractorOutput {
    /** type 1 = audio. */
    TrackOutput track(int id, int type);
}
