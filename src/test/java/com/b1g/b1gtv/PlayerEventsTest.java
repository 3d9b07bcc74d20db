/*
 * Calls VideoEventForwarder's listener methods directly for view 3, backed by a PlayerCore and a
 * VideoPlayerState, and reads what reaches DartSide's events channel. Each event is a JSON object
 * with viewId, event and data; ev flattens them to text and clears the list, so each assertion
 * sees only new events. Some events are sent at once and others wait until the main looper idles,
 * which fixes the order the tests expect.
 */
package com.b1g.b1gtv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import com.google.common.collect.ImmutableList;
import io.flutter.view.TextureRegistry.SurfaceProducer;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class PlayerEventsTest {
    DartSide dart = new DartSide();
    PlayerCore p = new PlayerCore();
    VideoPlayerState s = state(3);
    VideoEventForwarder f = new VideoEventForwarder(dart.activity.flutterChannel, s);

    /**
     * Every state built here shares the same PlayerCore and channel, so views 4 and 5 see the same
     * position and frame counters.
     */
    VideoPlayerState state(int id) {
        return new VideoPlayerState(id, p, dart.activity.flutterChannel);
    }

    /** What reached the Flutter side since the last look, as "viewId event data " each. */
    String ev() {
        // Idling first delivers the posted events. Double quotes become single quotes, and JSON
        // escapes "/" as "\/", hence 'audio\/ac3' below.
        dart.idle();
        String r = "";
        for (Object o : dart.events) {
            JSONObject e = (JSONObject) o;
            r += e.opt("viewId") + e.optString("event") + e.opt("data") + " ";
        }
        dart.events.clear();
        return r.replace('"', '\'');
    }

    /**
     * Gives the format the same width and height, and always the language "en".
     */
    static Format fmt(String mime, int w, int bitrate) {
        FormatBuilder b = new FormatBuilder();
        b.sampleMimeType = mime;
        b.language = "en";
        b.width = b.height = w;
        b.bitrate = bitrate;
        return new Format(b);
    }

    /**
     * Only the first format of the group is marked selected, and support holds one value per
     * format.
     */
    static TrackGroupHolder group(int type, int[] support, Format... fs) {
        boolean[] sel = new boolean[fs.length];
        sel[0] = true;
        return new TrackGroupHolder(new TrackGroup(type, fs), support, sel);
    }

    @Test
    public void tracksListHandledTracksAndWarnWhenNoAudioIsHandled() {
        // Trace: support values 4 and 3 are listed, while 1 and 2 are dropped. The ids read
        // kind:group:track, as in 'v:0:0' and 'a:2:1'. The group of type 5 yields nothing, and
        // zero bitrate or size shows as null. With its audio at support 3, noaudio names that
        // track's mime; at support 4 it is not sent.
        Format v = fmt(null, 720, 0), a = fmt("audio/ac3", 0, 128);
        f.onTracksChanged(new TracksInfo(ImmutableList.of(group(2, new int[] {4, 2}, v, v),
                group(5, new int[] {4}, v), group(1, new int[] {1, 3}, fmt(null, 0, 0), a))));
        assertEquals("3tracks{'list':[{'kind':'v','id':'v:0:0','language':'en','label':null,'w':720,'h':720,"
                + "'bitrate':null,'selected':true},{'kind':'a','id':'a:2:1','language':'en','label':null,'w':null,"
                + "'h':null,'bitrate':128,'selected':false}]} 3noaudio{'mime':'audio\\/ac3'} ", ev());
        f.onTracksChanged(new TracksInfo(ImmutableList.of(group(1, new int[] {4}, a))));
        assertFalse(ev().contains("noaudio"));
        f.onTracksChanged(new TracksInfo(ImmutableList.of()));
        assertEquals("3tracks{'list':[]} ", ev());
    }

    @Test
    public void stateUpdatesAreBatchedAndASizeFlushesThem() {
        // Two playback-state changes produce a single 'state' event. 'ended' is sent before it, so
        // the state update waits to be flushed.
        p.position = 1500;
        f.onIsPlayingChanged(true);
        f.onPlaybackStateChanged(3);
        f.onPlaybackStateChanged(4);
        assertEquals("3ended{} 3state{'position':1500,'w':0,'h':0} ", ev());
        int[] size = new int[2];
        Surface surface = new Surface(new SurfaceTexture(0));
        // A fake producer records the size it is given and hands out a fixed surface.
        s.surfaceProducer = new SurfaceProducer() {
            public void setSize(int w, int h) {
                size[0] = w;
                size[1] = h;
            }

            public Surface getSurface() {
                return surface;
            }
        };
        // A zero-width size sends nothing. The 640x360 size flushes the pending state before the
        // 'size' event, resizes the producer and attaches its surface to the player.
        f.onVideoSizeChanged(new VideoSize(0, 360));
        f.onIsPlayingChanged(false);
        f.onVideoSizeChanged(new VideoSize(640, 360));
        assertEquals("3state{'position':1500,'w':640,'h':360} 3size{'w':640,'h':360} ", ev());
        assertEquals(640 + 360, size[0] + size[1]);
        assertSame(surface, p.videoSurface);
        f.onIsPlayingChanged(true);
        assertEquals("3state{'position':1500,'w':640,'h':360} ", ev());
    }

    @Test
    public void errorsAreNamedAndBehindLiveWindowIsRecoveredSilently() {
        // Code 1003 is named with its message. 1000000 gives "custom error code: ", where the null
        // message becomes an empty string, and 999999 gives "invalid error code". 1002 sends
        // nothing and leaves the player prepared.
        f.onPlayerError(new PlaybackError(1003, "Read timed out"));
        f.onPlayerError(new PlaybackError(1000000, null));
        f.onPlayerError(new PlaybackError(999999, "x"));
        f.onPlayerError(new PlaybackError(1002, "behind"));
        assertEquals("3error{'message':'ERROR_CODE_TIMEOUT: Read timed out'} 3error{'message':'custom error code: '}"
                + " 3error{'message':'invalid error code: x'} ", ev());
        assertTrue(p.prepared);
    }

    @Test
    public void firstFrameIsSentEachTimeAndAFrozenTextureIsReported() {
        // Three views share one texture holder, and view 5 starts at 5000. Each
        // onRenderedFirstFrame sends 'firstframe', including the repeat on view 3.
        s.textureHolder = new TextureHolder(() -> null);
        VideoPlayerState s4 = state(4), s5 = state(5);
        s4.textureHolder = s5.textureHolder = s.textureHolder;
        s5.startPosition.set(5000);
        f.onRenderedFirstFrame();
        f.onRenderedFirstFrame();
        p.decoderCounters.renderedFrames = 10;
        new VideoEventForwarder(dart.activity.flutterChannel, s4).onRenderedFirstFrame();
        new VideoEventForwarder(dart.activity.flutterChannel, s5).onRenderedFirstFrame();
        p.position = 5000;
        assertEquals("3firstframe{} 3firstframe{} 4firstframe{} 5firstframe{} ", ev());
        // Nothing arrives at 3999 ms, and at 4000 ms only view 4 reports 'stalled', with the
        // shared position and frame count. View 3's frames were counted before renderedFrames was
        // set, and view 5's start equals the position.
        shadowOf(Looper.getMainLooper()).idleFor(3999, TimeUnit.MILLISECONDS);
        assertEquals("", ev());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertEquals("4stalled{'position':5000,'frames':10} ", ev());
    }

    @Test
    public void cuesJoinTheTextCues() {
        // Null texts are skipped and the rest are joined with a newline.
        f.onCues(new EventInfo(ImmutableList.of(cue("a"), cue(null), cue("b"))));
        assertEquals("3cues{'text':'a\\nb'} ", ev());
    }

    static SubtitleCue cue(String t) {
        return new SubtitleCue(t, null, null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, 0, 0, 0);
    }
}
