/*
 * Starts the app through DartSide and prints its channels, then replays the optional calls file
 * line by line. A "result" line is fed to onActivityResult, and any other line is sent as a
 * channel call whose reply is printed. After every line, settle lets posted replies arrive and
 * prints the events that came in meanwhile.
 */
package com.b1g.b1gtv;

import android.content.Intent;
import android.speech.RecognizerIntent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and plays its Flutter side. Run it with
 * {@code mvn -q test -Dtest=StartApp [-Dcalls=FILE]}; each line of FILE is
 * {@code <channel> <method> [JSON arguments]} or {@code result <requestCode> <resultCode> [JSON list of strings]}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        DartSide dart = new DartSide();
        System.out.println("B1G TV started; channels: " + String.join(", ", dart.appChannels)
                + "; events arrive on \"events\"");
        String file = System.getProperty("calls");
        if (file == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(file))) {
            // The split limit keeps JSON arguments with spaces whole. A "result" line must carry
            // both codes, for example "result 4711 -1 [\"hi\"]", which splits into 4711, -1 and
            // the list.
            String[] parts = line.trim().split(" ", 3);
            if (parts[0].isEmpty() || parts[0].startsWith("#")) {
                continue;
            }
            if (parts[0].equals("result")) {
                String[] rest = parts[2].split(" ", 2);
                Intent data = null;
                if (rest.length > 1) {
                    JSONArray strings = (JSONArray) new JSONTokener(rest[1]).nextValue();
                    ArrayList<String> results = new ArrayList<>();
                    for (int i = 0; i < strings.length(); i++) {
                        results.add(strings.getString(i));
                    }
                    data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results);
                }
                System.out.println("> " + line);
                dart.activity.onActivityResult(Integer.parseInt(parts[1]), Integer.parseInt(rest[0]), data);
            } else {
                // The arguments may be any JSON value, and they are null when the line has only a
                // channel and a method.
                Object arguments = parts.length > 2 ? new JSONTokener(parts[2]).nextValue() : null;
                System.out.println("> " + line);
                dart.send(parts[0], parts[1], arguments,
                        reply -> System.out.println(parts[0] + " " + parts[1] + ": " + DartSide.describe(reply)));
            }
            settle(dart);
        }
    }

    /** Lets replies posted from background threads arrive, printing the events sent meanwhile. */
    private static void settle(DartSide dart) throws InterruptedException {
        // Ten rounds of idling plus a 20 ms sleep, about 200 ms in all, give background threads
        // time to post their replies. A final idle runs the last of them.
        for (int i = 0; i < 10; i++) {
            dart.idle();
            Thread.sleep(20);
        }
        dart.idle();
        for (Object event : dart.events) {
            System.out.println("event: " + event);
        }
        dart.events.clear();
    }
}
