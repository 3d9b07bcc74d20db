/*
 * Tests the "player" channel. "state" calls drive a MediaSession kept in speechHolder, the
 * session's media-key callbacks are forwarded to Dart on a "media" channel, and canListen and
 * listen depend on a speech-recognizer activity. Robolectric drops calls to the session service,
 * so spy swaps MediaSessionManager's service for a proxy that records the last arguments of each
 * method name. state returns the last PlaybackState the session was given. It needs the spy
 * installed first, and it needs the session to exist.
 */
package com.b1g.b1gtv;

import static android.media.session.PlaybackState.*;
import static android.speech.RecognizerIntent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.media.MediaMetadata;
import android.media.session.*;
import java.lang.reflect.*;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import unnamed.HandlerAdapter;
import unnamed.PlayerBridge;
import unnamed.Reply;

@RunWith(RobolectricTestRunner.class)
public class PlayerChannelTest {
    DartSide dart = new DartSide();
    // session service calls (Robolectric drops them)
    Map<String, Object[]> calls = new HashMap<>();

    /**
     * The proxy implements the object's interfaces and records the arguments before it delegates,
     * so a later call of the same name overwrites them. The session createSession returns is
     * wrapped as well, so setFlags, setPlaybackState and setMetadata are captured.
     */
    Object spy(Object o) {
        return Proxy.newProxyInstance(o.getClass().getClassLoader(), o.getClass().getInterfaces(), (p, m, a) -> {
            calls.put(m.getName(), a);
            var r = m.invoke(o, a);
            return m.getName().equals("createSession") ? spy(r) : r;
        });
    }

    /**
     * Sends the key-value pairs as one argument map, and asserts the call answers JSON null.
     */
    PlaybackState state(Object... kv) {
        var m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        assertEquals(JSONObject.NULL, dart.result("player", "state", m));
        return (PlaybackState) calls.get("setPlaybackState")[0];
    }

    /**
     * Registers an activity with a default-category filter for ACTION_RECOGNIZE_SPEECH, so a
     * speech intent resolves.
     */
    void addRecognizer() {
        var pm = shadowOf(dart.activity.getPackageManager());
        var c = new ComponentName("r", "r.R");
        var f = new IntentFilter(ACTION_RECOGNIZE_SPEECH);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addActivityIfNotPresent(c);
        pm.addIntentFilterForActivity(c, f);
    }

    @Test
    public void stateDrivesTheMediaSession() throws Exception {
        // The private service field is replaced before the first active state, because the session
        // is created then.
        var sm = dart.activity.getApplicationContext().getSystemService(MediaSessionManager.class);
        var f = MediaSessionManager.class.getDeclaredField("mService");
        f.setAccessible(true);
        f.set(sm, spy(f.get(sm)));
        PlayerBridge bridge = dart.activity.speechHolder;
        // An inactive state with no session yet creates none, so getState stays null.
        dart.call("player", "state", Map.of("active", false));
        assertNull(bridge.getState());

        // Trace: playing true gives PLAYING at position 5000 and speed 1.5. The title and the
        // duration of 60000 go into the metadata, and "LitePlayer" is among the createSession
        // arguments.
        var p = state("active", true, "playing", true, "position", 5000, "speed", 1.5, "duration", 60000, "title", "T");
        MediaSession s = (MediaSession) bridge.getState();
        assertTrue(Arrays.asList(calls.get("createSession")).contains("LitePlayer"));
        assertEquals(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS, calls.get("setFlags")[0]);
        assertEquals(STATE_PLAYING, p.getState());
        assertEquals(5000, p.getPosition());
        assertEquals(1.5f, p.getPlaybackSpeed(), 0);
        var md = (MediaMetadata) calls.get("setMetadata")[0];
        assertEquals("T", md.getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals(60000, md.getLong(MediaMetadata.METADATA_KEY_DURATION));
        assertTrue(s.isActive());

        // Without "playing", the state is PAUSED with speed 0 even though speed 2 was sent, and
        // "buffering" takes precedence over "playing".
        p = state("active", true, "speed", 2);
        assertEquals(STATE_PAUSED, p.getState());
        assertEquals(0f, p.getPlaybackSpeed(), 0);
        assertEquals(STATE_BUFFERING, state("active", true, "playing", true, "buffering", true).getState());
        // Every state carries STOP and PLAY, and each capability key adds its own actions. The ""
        // key adds none.
        for (Object[] flag : new Object[][] {{"", 0L}, {"canPause", ACTION_PAUSE | ACTION_PLAY_PAUSE},
                {"canSeek", ACTION_SEEK_TO | ACTION_REWIND | ACTION_FAST_FORWARD},
                {"canNext", ACTION_SKIP_TO_NEXT}, {"canPrevious", ACTION_SKIP_TO_PREVIOUS}}) {
            assertEquals(ACTION_STOP | ACTION_PLAY | (long) flag[1], state("active", true, flag[0], true).getActions());
        }
        // Later updates reuse the same session instead of creating another.
        assertSame(s, bridge.getState());

        // Going inactive reports STOPPED and deactivates the session.
        assertEquals(STATE_STOPPED, state("active", false).getState());
        assertFalse(s.isActive());
    }

    @Test
    public void mediaKeysReachTheDartSide() throws Exception {
        // Registers a "media" handler the same way DartSide registers "events", collecting each
        // forwarded call.
        List<Object> media = new ArrayList<>();
        var channel = new PlayerBridge(dart.activity.messenger, "media", dart.codec, null);
        dart.activity.messenger.setHandler("media", new HandlerAdapter(0, channel, (Reply) media::add));
        dart.call("player", "state", Map.of("active", true, "playing", true, "canPause", true, "canSeek", true));
        // the system's binder callback of the session (Robolectric's controller does not reach it)
        var f = MediaSession.class.getDeclaredField("mCbStub");
        f.setAccessible(true);
        var stub = (ISessionCallback) f.get(dart.activity.speechHolder.getState());
        stub.onPause("remote", 1, 1);
        stub.onSeekTo("remote", 1, 1, 5000);
        dart.idle();
        assertEquals("[{\"args\":null,\"method\":\"pause\"}, {\"args\":5000,\"method\":\"seekTo\"}]", media.toString());
    }

    @Test
    public void canListenNeedsARecognizerOffAmazon() {
        // canListen is false without a recognizer, true with one, and false again once the
        // manufacturer is Amazon.
        assertEquals(false, dart.result("player", "canListen", null));
        addRecognizer();
        assertEquals(true, dart.result("player", "canListen", null));
        ShadowBuild.setManufacturer("Amazon");
        assertEquals(false, dart.result("player", "canListen", null));
    }

    @Test
    public void listenIsAnsweredByTheRecognizerResultOnce() {
        // With checkActivities on, an unresolvable start fails, so the first listen answers
        // "unavailable" at once. The result sent next finds no pending listen and adds nothing.
        shadowOf(dart.activity.getApplication()).checkActivities(true);
        List<String> r = new ArrayList<>();
        var heard = new Intent().putStringArrayListExtra(EXTRA_RESULTS, new ArrayList<>(List.of("hi", "hey")));
        dart.send("player", "listen", null, m -> r.add("0" + m));
        dart.activity.onActivityResult(4711, -1, heard);

        addRecognizer();
        dart.send("player", "listen", Map.of("prompt", "Say", "language", "de"), m -> r.add("1" + m));
        var a = shadowOf(dart.activity);
        var first = a.getNextStartedActivityForResult();
        var x = first.intent.getExtras();
        // The recognizer is started for request code 4711, with model free_form, up to 5 results,
        // and the prompt and language from the arguments.
        assertEquals(ACTION_RECOGNIZE_SPEECH + 4711, first.intent.getAction() + first.requestCode);
        assertEquals("[free_form, 5, Say, de]", List.of(x.get(EXTRA_LANGUAGE_MODEL), x.get(EXTRA_MAX_RESULTS),
                x.get(EXTRA_PROMPT), x.get(EXTRA_LANGUAGE)).toString());
        // Listen 1 never gets a recognizer result. It is answered with an empty list, and that
        // reply comes before listen 2's reply.
        dart.send("player", "listen", null, m -> r.add("2" + m));
        Intent second = a.getNextStartedActivityForResult().intent;
        // The same result is delivered twice but produces only one reply.
        a.receiveResult(second, -1, heard);
        a.receiveResult(second, -1, heard);
        dart.send("player", "listen", null, m -> r.add("3" + m));
        // A cancelled result (code 0) with no data answers an empty list.
        a.receiveResult(a.getNextStartedActivityForResult().intent, 0, null);
        assertEquals(List.of("0[\"unavailable\",\"No speech recognizer on this device\",null]", "1[[]]",
                "2[[\"hi\",\"hey\"]]", "3[[]]"), r);
    }
}
