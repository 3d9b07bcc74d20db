/*
 * Tests two parts of PlayerBridge: PGS subtitle decoding, and forwarding child media source events
 * to a parent. The PGS test writes a palette, object, presentation and end segment, then decodes
 * them raw and zlib-compressed. It expects the same single bitmap cue both times, and an empty cue
 * list from corrupted copies. The event test routes each load event through a CompositeSource that
 * remaps window index, period id and media times, and records the calls through a dynamic-proxy
 * listener.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.zip.Deflater;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PgsAndSourceEventsTest {
  ByteArrayOutputStream o = new ByteArrayOutputStream();
  PlayerBridge pgs = new PlayerBridge(0);

  /**
   * Each segment is a type byte, a 16-bit big-endian payload length, then the payload.
   */
  void seg(int type, int... p) {
    o.write(type);
    o.write(p.length >> 8);
    o.write(p.length);
    for (int x : p) o.write(x);
  }

  List<SubtitleCue> parse(byte[] d, int off, int n) {
    List<TimedCues> out = new ArrayList<>();
    pgs.parse(d, off, n, new CueParserOptions() {}, out::add);
    assertEquals(1, out.size());
    return out.get(0).cues;
  }

  @Test
  public void pgsSetGivesOneBitmapCue() {
    o.write(7); // not part of the data
    seg(0x14, 0, 0, 1, 81, 240, 90, 255, 2, 235, 128, 128, 255); // palette: index, Y, Cr, Cb, alpha
    // object: id, version, first, data length, 4x2, RLE rows ending 0 0
    seg(0x15, 0, 0, 0, 0x80, 0, 0, 13, 0, 4, 0, 2, 1, 0, 0x83, 2, 0, 0, 0, 0x40, 4);
    seg(0x16, 7, 128, 4, 56, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 224, 2, 28); // 1920x1080, at 480,540
    seg(0x80);
    byte[] set = o.toByteArray();
    Deflater z = new Deflater();
    // Compresses everything after the leading byte, the same range passed to the raw parse.
    z.setInput(set, 1, set.length - 1);
    z.finish();
    byte[] zipped = new byte[200];
    // deflate returns the compressed length, so both parses see exactly the same segments.
    for (List<SubtitleCue> cues : List.of(parse(set, 1, set.length - 1), parse(zipped, 0, z.deflate(zipped)))) {
      SubtitleCue c = cues.get(0);
      assertEquals(1, cues.size());
      int[] px = new int[8];
      c.bitmap.getPixels(px, 0, 4, 0, 0, 4, 2);
      // Row one is one pixel of palette entry 1, then a run of three of entry 2. Row two is a run
      // of four pixels of entry 0, which the palette never defines, so they stay 0.
      assertArrayEquals(new int[] {0xFFEE0E0D, 0xFFEBEBEB, 0xFFEBEBEB, 0xFFEBEBEB, 0, 0, 0, 0}, px);
      // 480/1920 = .25 and 540/1080 = .5 place the cue. The 4x2 bitmap gives its size and height
      // as fractions of the screen.
      assertArrayEquals(new float[] {.25f, .5f, 4 / 1920f, 2 / 1080f}, new float[] {c.position, c.line, c.size, c.bitmapHeight}, 0);
    }
    // object data short of its length; end segment running past the data
    for (int[] m : new int[][] {{25, 14}, {set.length - 1, 9}}) {
      byte[] bad = set.clone();
      // Byte 25 is the object data length, raised from 13 to 14. The last byte makes the end
      // segment claim 9 payload bytes.
      bad[m[0]] = (byte) m[1];
      assertTrue(parse(bad, 1, set.length - 1).isEmpty());
    }
  }

  @Test
  public void childEventsReachParentMapped() {
    List<String> log = new ArrayList<>();
    LoadInfo info = new LoadInfo();
    List<SourceEventListener> ls = List.of((SourceEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {SourceEventListener.class}, (p, m, a) -> {
          String s = m.getName();
          // Logs each argument briefly: the LoadInfo as i, a period by its uid, and load data as
          // track type and times.
          for (Object x : a) s += " " + (x == info ? "i" : x instanceof PeriodId q ? q.uid
              : x instanceof LoadData l ? l.trackType + " " + l.startTimeMs + "-" + l.endTimeMs : x);
          log.add(s);
          return null;
        }));
    SourceEventDispatcher parent = new SourceEventDispatcher(ls, 0, null), drm = new SourceEventDispatcher(new ArrayList<>(), 0, null);
    PlayerBridge b = new PlayerBridge();
    b.host = "c";
    b.setSink(parent);
    b.setState(drm);
    b.extra = new CompositeSource() {
      // Prefixes the period uid with the id (c here), and maps the period named gone to null.
      public PeriodId childPeriodId(Object id, PeriodId c) { return "gone".equals(c.uid) ? null : new PeriodId(id + "/" + c.uid, 0); }
      public int childWindowIndex(int w, Object id) { return w + 10; }
      public long childMediaTime(long t, Object id) { return t * 10; }
      public SourceEventDispatcher getSourceDispatcher() { return parent; }
      public SourceEventDispatcher getDrmDispatcher() { return drm; }
    };
    PeriodId p = new PeriodId("p", 0);
    LoadData d = new LoadData(1, 2, null, 0, null, 5, 9);
    b.onLoadStarted(1, p, info, d);
    b.onLoadCompleted(1, p, info, d);
    b.onLoadCanceled(2, p, info, d);
    b.onLoadError(2, null, info, d, new IOException("e"), true);
    b.onUpstreamDiscarded(2, new PeriodId("gone", 0), d);
    b.onUpstreamDiscarded(3, p, d);
    b.onDownstreamFormatChanged(3, p, d);
    // Window 1 becomes 11, and times 5-9 become 50-90. The error with no period keeps null, and
    // the discard for gone never reaches the parent.
    assertEquals("[onLoadStarted 11 c/p i 2 50-90, onLoadCompleted 11 c/p i 2 50-90, onLoadCanceled 12 c/p i 2 50-90,"
        + " onLoadError 12 null i 2 50-90 java.io.IOException: e true, onUpstreamDiscarded 13 c/p 2 50-90,"
        + " onDownstreamFormatChanged 13 c/p 2 50-90]", log.toString());
    // Afterwards the stored DRM dispatcher is one for the last window, 13, sharing the drm
    // listener list.
    SourceEventDispatcher r = (SourceEventDispatcher) b.getState();
    assertEquals(13, r.windowIndex);
    assertSame(drm.listeners, r.listeners);
  }
}
