/*
 * Bundles a format, its track info and a timeline pair into one value with final fields.
 */
package unnamed;

public final class SeekTarget {

  public final Format format;
  public final TrackInfo trackInfo;
  public final ObjectPair timeline;

  public SeekTarget(Format format, TrackInfo trackInfo, ObjectPair timeline) {
    this.format = format;
    this.trackInfo = trackInfo;
    this.timeline = timeline;
  }
}
