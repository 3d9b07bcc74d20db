/*
 * Robolectric tests for ChannelHandler, whose constructor arguments decide what it does: pass a
 * stored event to the matching listener callback, queue an event, score a video decoder against a
 * format, or map a time to a sample index. The last test covers SurfaceReleaseAdapter, whose
 * callback must run before it removes itself from the renderer's listener list. Each test builds
 * handlers directly and checks the recorded results, so no player is needed.
 */
package unnamed;

import static org.junit.Assert.*;

import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import io.flutter.embedding.engine.renderer.e;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;

@RunWith(RobolectricTestRunner.class)
public class ChannelRolesTest {
    /**
     * Records every callback argument in the order it arrives, so one list shows which callback
     * each handler chose.
     */
    static class L implements AnalyticsListener, PlayerListener {
        List<Object> got = new ArrayList<>();
        public void onTrackChange(TrackChange x) { got.add(x); }
        public void onDecoderCounters(DecoderCounters x) { got.add(x); }
        public void onMediaLoadData(LoadData x) { got.add(x); }
        public void onPlayerError(PlaybackError x) { got.add(x); }
        public void onCueGroup(EventInfo x) { got.add(x); }
        public void onPlaybackParameters(PlaybackParameters x) { got.add(x); }
        public void onCueList(List x) { got.add(x); }
    }

    @Test
    public void invokeAndAcceptDeliverStoredEvents() {
        L l = new L();
        PlaybackError err = new PlaybackError(1, "e");
        LoadData load = new LoadData(0, 0, null, 0, null, 0, 0);
        Object[] t = {new TrackChange(), new DecoderCounters(), err, new EventInfo(null),
                new PlayerErrorEvent(new PlayerErrorEvent.Player(err)), new PlaybackParameters(), List.of()};
        // Each kind selects the callback for the object at the same index.
        int[] kinds = {1, 2, 7, 8, 9, 10, 5};
        for (int i = 0; i < 7; i++) new ChannelHandler(null, t[i], kinds[i]).invoke(l);
        new ChannelHandler(null, null, load, null, false).invoke(l);
        // A handler built from a long adds nothing to this listener, so the expected list ends
        // with load.
        new ChannelHandler(null, null, 5L).invoke(l);
        // err appears twice: once passed directly with kind 7, and once taken out of the
        // PlayerErrorEvent by kind 9.
        assertEquals(Arrays.asList(t[0], t[1], err, t[3], err, t[5], t[6], load), l.got);
        EventQueue q = new EventQueue();
        Event ev = new Event();
        new ChannelHandler(0, q).accept(ev);
        assertEquals(List.of(ev), q.events);
    }

    /**
     * Scores a format of width w and height w/2 against an AVC decoder limited to 1920x1080 at
     * High profile, level 4. For example, 1280x640 fits and 3840x1920 does not.
     */
    int score(String mime, String codecs, int w) {
        FormatBuilder b = new FormatBuilder();
        b.sampleMimeType = mime;
        b.codecs = codecs;
        b.width = w;
        b.height = w / 2;
        CodecProfileLevel pl = new CodecProfileLevel();
        pl.profile = CodecProfileLevel.AVCProfileHigh;
        pl.level = CodecProfileLevel.AVCLevel4;
        return new ChannelHandler(0, new Format(b)).score(new CodecInfo("video/avc", CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                .setProfileLevels(new CodecProfileLevel[] {pl}).setColorFormats(new int[0]).build()));
    }

    @Test
    public void scoreAndSampleIndex() {
        assertEquals(1, score("video/avc", null, 1280));
        // The Dolby Vision codecs string dvav.09.05 scores 1 against the AVC decoder, as plain AVC
        // does.
        assertEquals(1, score("video/dolby-vision", "dvav.09.05", 1280));
        assertEquals(0, score("video/hevc", null, 1280));
        assertEquals(0, score("video/avc", null, 3840));
        ChannelHandler seek = new ChannelHandler(0, new SeekTableMetadata(null, 44100, 1000));
        // At 44100 samples per second, 10000 us gives 10000 * 44100 / 1000000 = 441. Negative
        // times clamp to 0, and one second (44100) clamps to 999, the last index of 1000 samples.
        assertEquals(441, seek.getSampleIndex(10000));
        assertEquals(0, seek.getSampleIndex(-1));
        assertEquals(999, seek.getSampleIndex(1000000));
    }

    @Test
    public void surfaceReleaseRunsTheCallbackThenUnregisters() {
        int[] runs = {0};
        SurfaceOwner owner = new SurfaceOwner();
        // With no renderer the callback still runs once, and there is nothing to unregister from.
        new SurfaceReleaseAdapter(owner, () -> runs[0]++).onSurfaceReleased();
        owner.renderer = new e();
        // The callback adds the listener count at the moment it runs, so adding 1 proves it ran
        // while the adapter was still registered.
        SurfaceReleaseAdapter a = new SurfaceReleaseAdapter(owner, () -> runs[0] += owner.renderer.listeners.size());
        owner.renderer.listeners.add(a);
        a.onSurfaceReleased();
        assertEquals(2, runs[0]);
        assertTrue(owner.renderer.listeners.isEmpty());
    }
}
