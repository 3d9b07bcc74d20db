/*
 * Robolectric tests for more PlayerBridge roles: a named message channel over EngineMessenger, key
 * event replies, and spanned text built from annotations. Small helpers are tested too: speech
 * intents, the native library path, logging and toasts. The channel test runs one bridge without
 * an executor and one whose handler work goes into a queue, so the order of replies depends on
 * when the queue is run.
 */
package unnamed;

import static android.speech.RecognizerIntent.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.text.style.*;
import java.io.File;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PlayerBridgeTest {
    @Test
    public void messageChannelSendsRepliesAndHandles() {
        var m = new EngineMessenger();
        var c = new ChannelCodec();
        List<Object> got = new ArrayList<>();
        List<Runnable> queue = new ArrayList<>();
        var call = new HashMap<String, Object>(Map.of("method", "state"));
        // Bridge q puts its handler work in queue, so its reply arrives only when the queued task
        // runs.
        var both = List.of(new PlayerBridge(m, "p", c, null), new PlayerBridge(m, "q", c, queue::add));
        for (PlayerBridge b : both) {
            b.setHandler(new ChannelHandler(0, new PlayerBridge()));
            b.send(call, got::add);
        }
        queue.get(0).run();
        for (PlayerBridge b : both) {
            // With no handler, each send is answered with null.
            b.setHandler(null);
            b.send(call, got::add);
        }
        assertEquals("[[null], [null], null, null]", got.toString());

        var events = new PlayerBridge(m, "events", c, null);
        // The message reaches the adapter registered on the messenger. Its reply, the fifth entry,
        // prints as the JSON of the sent map.
        m.setHandler("events", new HandlerAdapter(0, events, (Reply) got::add));
        events.send(new HashMap<>(Map.of("event", "x")), null);
        assertEquals("{\"event\":\"x\"}", got.get(4).toString());
    }

    @Test
    public void keyEventReplyIsHandledOnlyForTrue() throws Exception {
        List<Boolean> handled = new ArrayList<>();
        ChannelHandler reply = new ChannelHandler(0, new ChannelHandler(0, (KeyEventResponder) handled::add));
        reply.reply(new JSONObject("{\"handled\":true}"));
        reply.reply(null);
        reply.reply(new JSONObject());
        reply.reply(new JSONObject("{\"handled\":\"yes\"}"));
        // Only a boolean true under handled counts. A null reply, a missing key and the string yes
        // all report false.
        assertEquals(List.of(true, false, false, false), handled);
    }

    @Test
    public void spannedTextMarksAnnotationsLinkAndLanguage() {
        PlayerBridge b = new PlayerBridge();
        assertNull(b.buildSpannedText());
        b.host = "Read it in French";
        // In the 17-character text, the spell-out annotation covers Read (0-4) and the French one
        // covers French (11-17).
        b.extra = List.of(new TextAnnotation(0, 4, AnnotationTypes.SPELLOUT), new LocaleAnnotation(11, 17, "fr"));
        b.setState("http://a.b");
        b.setSink("en-US");
        var s = b.buildSpannedText();
        List<String> spans = new ArrayList<>();
        for (Object o : s.getSpans(0, 17, Object.class)) {
            spans.add((o instanceof TtsSpan ? ((TtsSpan) o).getType() : o instanceof URLSpan ? ((URLSpan) o).getURL()
                    : ((LocaleSpan) o).getLocale().toLanguageTag()) + "@" + s.getSpanStart(o) + "-" + s.getSpanEnd(o));
        }
        // Spell-out becomes a verbatim TtsSpan, and the link and language spans cover the whole
        // text.
        assertEquals(List.of("android.type.verbatim@0-4", "fr@11-17", "http://a.b@0-17", "en-US@0-17"), spans);
    }

    @Test
    public void speechIntentLibraryPathLogAndToast() {
        var i = PlayerBridge.createSpeechIntent(null, "");
        // A null prompt and an empty language add neither extra.
        assertFalse(i.hasExtra(EXTRA_PROMPT) || i.hasExtra(EXTRA_LANGUAGE));

        var a = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(new File(a.getDir("lib", 0), "libflutter.so"), new PlayerBridge(6).nativeLibraryFile(a));

        PlayerBridge log = new PlayerBridge(6);
        var locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        // Under a German default locale the message still reads 1.5, so formatting does not follow
        // the default locale.
        log.logFormatted("%.1f s", 1.5);
        log.extra = new NativeLogger() {};
        // With a native logger set, the second message does not reach the flutter log tag, leaving
        // one entry.
        log.logFormatted("%.1f s", 1.5);
        Locale.setDefault(locale);
        assertEquals("[1.5 s]", ShadowLog.getLogsForTag("flutter").stream().map(l -> l.msg).toList().toString());

        PlayerBridge ui = new PlayerBridge();
        ui.host = a;
        PlayerBridge.postToUi(ui, "Hi");
        // postToUi shows the text as a toast from the host activity.
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
    }
}
