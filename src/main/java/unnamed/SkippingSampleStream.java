/*
 * Wraps a sample stream for a clipping period: nothing is read while the period blocks reads,
 * format encoder delay and padding are dropped at clip edges, and reads at or past the clip end
 * become an end-of-stream buffer.
 */
package unnamed;

public final class SkippingSampleStream implements SampleStream {

  public final ClippingPeriod period;
  public final SampleStream stream;

  /**
   * Once set, every later read returns an end-of-stream buffer without touching the wrapped
   * stream.
   */
  public boolean readEndOfStream;

  public SkippingSampleStream(
      ClippingPeriod period, SampleStream stream) {
    this.period = period;
    this.stream = stream;
  }

  @Override
  public final boolean isReady() {
    return !period.isReadBlocked() && stream.isReady();
  }

  @Override
  public final void maybeThrowError() {
    stream.maybeThrowError();
  }

  @Override
  public final int skipData(long positionUs) {
    if (period.isReadBlocked()) {
      return -3; // nothing read
    }
    return stream.skipData(positionUs);
  }

  @Override
  public final int readData(ObjectPair formatHolder, SampleBuffer buffer, int readFlags) {
    if (period.isReadBlocked()) {
      return -3; // nothing read
    }
    if (readEndOfStream) {
      buffer.flags = 4; // end of stream
      return -4; // buffer read
    }
    long bufferedPositionUs = period.getBufferedPosition();
    int result = stream.readData(formatHolder, buffer, readFlags);
    if (result == -5) { // format read
      Format format = (Format) formatHolder.second;
      // Drop the encoder delay when clipped at the start and the padding when clipped at the end.
      int encoderDelay = format.encoderDelay;
      int encoderPadding = format.encoderPadding;
      if (encoderDelay != 0 || encoderPadding != 0) {
        // Example: startTimeUs 1000000 with endTimeUs unset zeroes the delay and keeps the
        // padding.
        encoderDelay = period.startTimeUs != 0 ? 0 : encoderDelay;
        encoderPadding = period.endTimeUs != Long.MIN_VALUE ? 0 : encoderPadding;
        FormatBuilder builder = format.buildUpon();
        builder.encoderDelay = encoderDelay;
        builder.encoderPadding = encoderPadding;
        formatHolder.second = new Format(builder);
      }
      return -5;
    }

    long endUs = period.endTimeUs;
    // Ends the stream when a read sample is at or past endUs, or when nothing was read, the
    // buffered position was Long.MIN_VALUE and the buffer is not waiting.
    if (endUs != Long.MIN_VALUE && ((result == -4 && buffer.timeUs >= endUs)
        || (result == -3
            && bufferedPositionUs == Long.MIN_VALUE
            && !buffer.waiting))) {
      buffer.clear();
      buffer.flags = 4;
      readEndOfStream = true;
      return -4;
    }
    return result;
  }
}
