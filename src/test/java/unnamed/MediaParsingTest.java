/*
 * Tests the LATM audio reader, ConstantSeekMap, SkippingSampleStream clipping and two small
 * helpers. The test class itself acts as both the track output and the upstream sample stream.
 * Frames are built bit by bit from readable strings and fed in pieces. Every format and sample the
 * reader emits is appended to log as text, so one comparison checks timestamps, payloads, flags
 * and sizes. readData replays a scripted queue of results, letting the clipping test drive
 * blocked, format and sample reads in order.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.Test;

public class MediaParsingTest implements TrackOutput, SampleStream {
  // StreamMuxConfig (version 0) with an AudioSpecificConfig: AAC LC, 48000 Hz, stereo
  static String C48 = "0 0 1 000000 0000 000 00010 0011 0010 000 000 00000000 0 0",
      C44 = C48.replace("0011 0010", "0100 0010");
  List<String> log = new ArrayList<>();
  /**
   * Payload of the last sampleData call, joined to the next metadata entry.
   */
  String data;
  /**
   * Scripted upstream results: -5 is a format read that returns fmt, other negatives are returned
   * as they are, and any other value is a sample time giving -4.
   */
  ArrayDeque<Long> reads = new ArrayDeque<>();
  Format fmt;

  public void format(Format f) {
    // Prints id, language, MIME type, codecs, rate, channels and the first initialization data
    // bytes on one line.
    log.add(f.id + " " + f.language + " " + f.sampleMimeType + " " + f.codecs + " " + f.sampleRate + " " + f.channelCount + Arrays.toString((byte[]) f.initData.get(0)));
  }

  public void sampleData(ParsableByteArray d, int n, int part) {
    data = new String(d.data, d.position, n);
    // Skipping moves the buffer past the bytes just read, as a real output must.
    d.skipBytes(n);
  }

  /**
   * An entry such as 1000000:AB12 means time 1000000, payload AB, flags 1 and size 2.
   */
  public void sampleMetadata(long t, int f, int n, int o, Object c) { log.add(t + ":" + data + f + n); }

  /** 0x56 0xE0 length, then AudioMuxElement bits: header, payload length, payload. */
  static byte[] frame(String head, String pay) {
    String s = head.replace(" ", "");
    // The payload length goes first as one char, then each char as 8 bits. Or-ing 256 and dropping
    // the first digit keeps leading zeros, so 'A' (65) gives 01000001.
    for (char c : ((char) pay.length() + pay).toCharArray()) s += Integer.toBinaryString(c | 256).substring(1);
    // Bits round up to whole bytes, which is also the length written in the third header byte.
    int n = (s.length() + 7) / 8;
    byte[] f = Arrays.copyOf(new byte[] {0x56, (byte) 0xE0, (byte) n}, n + 3);
    // Sets bits from the most significant end of each byte.
    for (int i = 0; i < s.length(); i++) if (s.charAt(i) == '1') f[3 + i / 8] |= 0x80 >> i % 8;
    return f;
  }

  /**
   * Each array goes in its own consume call, so the reader must reassemble a frame split across
   * arrays.
   */
  static void feed(AdtsAudioReader r, byte[]... parts) throws ParserException {
    for (byte[] b : parts) {
      ParsableByteArray p = new ParsableByteArray();
      p.reset(b, b.length);
      r.consume(p);
    }
  }

  @Test
  public void latmFormatsAndTimedSamples() throws Exception {
    AdtsAudioReader r = new AdtsAudioReader("en", 0);
    r.createTracks((id, type) -> { log.add(id + "/" + type); return this; }, new TrackIdGenerator(1, 257, 1));
    // The first sample is stamped with this seek time.
    r.seek(1000000, 0);
    byte[] a = frame(C48, "AB");
    // junk, a false sync, a frame in two parts, the same config, a same-mux frame
    feed(r, new byte[] {9, 0x56, 1}, Arrays.copyOf(a, 5), Arrays.copyOfRange(a, 5, a.length),
        frame(C48, "C"), frame("1", "D"), frame(C44, "E"), Arrays.copyOf(frame(C48, "F"), 6));
    r.reset();
    r.seek(5000000, 0);
    feed(r, frame("1", "G"), frame(C44, "H"));
    // Each frame advances time by 21333 us, which is 1024 samples at 48000 Hz. The config bits
    // 00010 0011 0010 000 pack into 0x11 0x90, shown as 17, -112. With rate index 4 for 44100 they
    // become 0x12 0x10, shown as 18, 16. F is cut short and never emitted, and G, which reuses the
    // mux config, is dropped after the reset.
    assertEquals("[257/1, 1/257 en audio/mp4a-latm mp4a.40.2 48000 2[17, -112], 1000000:AB12, 1021333:C11, 1042666:D11,"
        + " 1/257 en audio/mp4a-latm mp4a.40.2 44100 2[18, 16], 1063999:E11, 5000000:H11]", log.toString());
    // not all streams on one time framing; frequency index 13
    for (String bad : new String[] {"0 0 0", C48.replace("0011 0010", "1101 0010")}) {
      r.reset();
      // Each bad case starts from a reset reader, so earlier state cannot mask the error.
      assertThrows(ParserException.class, () -> feed(r, frame(bad, "")));
    }
  }

  static String points(ConstantSeekMap m, long t) {
    SeekPoints p = m.getSeekPoints(t);
    return p.first.timeUs + "@" + p.first.position + " " + p.second.timeUs + "@" + p.second.position;
  }

  @Test
  public void seekTableGroupAndFixedPoint() {
    ObjectPair t = new ObjectPair();
    t.first = new long[] {4410, 44100};
    t.second = new long[] {100, 900};
    // Sample numbers 4410 and 44100 at 44100 Hz are 100000 us and 1000000 us. Their byte offsets
    // 100 and 900 are added to the first position, 50. 441000 samples give the 10 s duration.
    ConstantSeekMap m = new ConstantSeekMap(new SeekTableMetadata(t, 44100, 441000), 50, 1);
    assertTrue(m.isSeekable());
    assertEquals(10000000, m.getDurationUs());
    // 500000 us falls between the two entries, so both neighbours are returned.
    assertEquals("100000@150 1000000@950", points(m, 500000));
    assertEquals("100000@150 100000@150", points(m, 100000));
    assertEquals("1000000@950 1000000@950", points(m, 20000000));
    assertEquals("0@50 100000@150", points(m, 50000)); // before the first entry
    SeekPoints a = new SeekPoints(new SeekPoint(1, 300), null), b = new SeekPoints(new SeekPoint(2, 200), null);
    // The group answers with the result of one of its parts, here the same b object.
    ConstantSeekMap g = new ConstantSeekMap(new SeekMapGroup(new SeekMapPart[] {u -> a, u -> b, u -> a}), 9, 0);
    assertTrue(g.isSeekable());
    assertSame(b, g.getSeekPoints(0));
    // Without a table the map is not seekable, and every time maps to 0 at the first position, 77.
    assertFalse(new ConstantSeekMap(7, 77).isSeekable());
    assertEquals("0@77 0@77", points(new ConstantSeekMap(7, 77), 5));
  }

  public boolean isReady() { return true; }

  public void maybeThrowError() {}

  public int skipData(long p) { return 1; }

  public int readData(ObjectPair h, SampleBuffer b, int f) {
    long v = reads.remove();
    // A format read puts fmt in the holder's second slot.
    if (v == -5) h.second = fmt;
    if (v < 0) return (int) v;
    b.timeUs = v;
    return -4;
  }

  @Test
  public void clippedStreamBlocksStripsEnds() {
    ClippingPeriod c = new ClippingPeriod(0, 5000);
    // While the period blocks reads, both reads and skips report -3 without taking anything from
    // the queue.
    c.readBlocked = true;
    SkippingSampleStream s = new SkippingSampleStream(c, this);
    ObjectPair h = new ObjectPair();
    SampleBuffer b = new SampleBuffer();
    Collections.addAll(reads, -5L, 3000L, 5000L);
    assertEquals(-3, s.readData(h, b, 0));
    assertEquals(-3, s.skipData(0));
    c.readBlocked = false;
    FormatBuilder fb = new FormatBuilder();
    fb.encoderDelay = 10;
    fb.encoderPadding = 20;
    fmt = new Format(fb);
    assertEquals(-5, s.readData(h, b, 0));
    fmt = (Format) h.second;
    assertEquals(10, fmt.encoderDelay);
    // Clipping at start time 0 keeps the encoder delay, while the end point drops the padding.
    assertEquals(0, fmt.encoderPadding);
    assertEquals(-4, s.readData(h, b, 0));
    assertEquals(0, b.flags);
    for (int i = 0; i < 2; i++) { // the sample at the end, then no more reads
      b.flags = 0;
      assertEquals(-4, s.readData(h, b, 0));
      // The sample at the clip end, 5000, comes back with flag 4. On the second pass the queue is
      // empty, so this passes only if the stream no longer reads upstream.
      assertEquals(4, b.flags);
    }
    s = new SkippingSampleStream(c, this);
    Collections.addAll(reads, -3L, -3L);
    assertEquals(-3, s.readData(h, b, 0));
    c.bufferedPositionUs = Long.MIN_VALUE; // the source has ended
    b.flags = 0;
    // Once the source has ended, a nothing-read result becomes a buffer read flagged 4.
    assertEquals(-4, s.readData(h, b, 0));
    assertEquals(4, b.flags);
  }

  static String err(org.junit.function.ThrowingRunnable r) {
    return assertThrows(IndexOutOfBoundsException.class, r).getMessage();
  }

  @Test
  public void sliceAndTransformingIterator() {
    byte[] d = "abcdef".getBytes();
    ByteArraySlice s = new ByteArraySlice(d, 2, 3);
    // The slice covers cde, so index 2 is e, and copyTo copies its first two bytes.
    assertEquals('e', s.byteAt(2));
    byte[] t = new byte[2];
    s.copyTo(t, 2);
    assertEquals("cd", new String(t));
    assertEquals("Index > length: 3, 3", err(() -> s.byteAt(3)));
    assertEquals("Index < 0: -1", err(() -> s.byteAt(-1)));
    // Offset 4 plus length 3 ends at 7, past the 6 bytes.
    assertEquals("End index: 7 >= 6", err(() -> new ByteArraySlice(d, 4, 3)));
    ListIterator i = new ForwardMapper(new ArrayList<>(List.of(1, 2, 3)), x -> "v" + x).listIterator(1);
    assertEquals("v2", i.next());
    // previous after next returns the same mapped element, as for any ListIterator.
    assertEquals("v2", i.previous());
    assertEquals("v1", i.previous());
    // The mapped view cannot be changed through the iterator.
    assertThrows(UnsupportedOperationException.class, () -> i.set("x"));
    assertThrows(UnsupportedOperationException.class, () -> i.add("x"));
  }
}
