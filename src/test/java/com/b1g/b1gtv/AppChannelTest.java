/*
 * Runs each "app" channel method through DartSide and checks two things: the decoded result, and
 * the side effects that Robolectric's shadows record. Those side effects are window flags, started
 * intents, memory and display modes, secure settings and cache directories. call unwraps the
 * success reply, and started pops launched intents one at a time, so each test checks intents in
 * launch order. JUnit builds a new instance per test, so every test gets its own started activity.
 */
package com.b1g.b1gtv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.Display;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class AppChannelTest {
    final DartSide dart = new DartSide();
    final MainActivity app = dart.activity;

    /**
     * Returns element 0 of the reply array. An error reply or a null reply makes result fail
     * instead of returning a value.
     */
    Object call(String method, Object args) {
        return dart.result("app", method, args);
    }

    Intent started() {
        // Consumes the next intent the activity started, and returns null once none are left,
        // which the check after the rejected install relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void windowFlagAndStartedIntents() {
        // keepScreenOn answers with JSON null; a true argument sets bit 128 of the window flags
        // and a null argument clears it again.
        assertEquals(JSONObject.NULL, call("keepScreenOn", true));
        assertEquals(128, app.getWindow().getAttributes().flags & 128);
        call("keepScreenOn", null);
        assertEquals(0, app.getWindow().getAttributes().flags & 128);

        // openUrl answers true and starts a VIEW intent with the given text as its data and the
        // new-task flag, while a null argument answers false.
        assertEquals(true, call("openUrl", "https://b1g.tv/a"));
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW + " https://b1g.tv/a " + Intent.FLAG_ACTIVITY_NEW_TASK,
                view.getAction() + " " + view.getData() + " " + view.getFlags());
        assertEquals(false, call("openUrl", null));

        // canInstall follows whatever the package manager says about requesting installs, so
        // flipping the shadow flips the answer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        assertEquals(false, call("canInstall", null));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(true, call("canInstall", null));
        // A file under the cache dir becomes a content URI whose path starts with "cache/", while
        // a file outside it answers false and starts nothing.
        assertEquals(true, call("installApk", app.getCacheDir() + "/b1g.apk"));
        Intent install = started();
        assertEquals("content://com.b1g.b1gtv.files/cache/b1g.apk application/vnd.android.package-archive 268435457",
                install.getData() + " " + install.getType() + " " + install.getFlags());
        assertEquals(false, call("installApk", "/etc/hosts"));
        assertNull(started());
        // An unknown method gets a null reply, which DartSide reads as not implemented, so call is
        // used here instead of result.
        assertNull(dart.call("app", "noSuchMethod", null));
    }

    @Test
    public void versionDeviceAndIds() throws Exception {
        // 2 GiB total and 1 GiB free give ramMb 2048 and freeRamMb 1024, that is bytes divided by
        // 2^20. Cores come from the JVM, so the expected strings are built from that value.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 2L << 30;
        memory.availMem = 1L << 30;
        ActivityManager manager = app.getSystemService(ActivityManager.class);
        shadowOf(manager).setMemoryInfo(memory);
        shadowOf(manager).setIsLowRamDevice(true);
        int cores = Runtime.getRuntime().availableProcessors();

        // deviceInfo's "app" field joins the version name and code as "1.0 (1)", and no "fireOs"
        // key appears on this device.
        assertEquals("{\"code\":1,\"name\":\"1.0\"}", call("appVersion", null).toString());
        assertEquals("{\"ramMb\":2048,\"cores\":" + cores + ",\"lowRam\":true,\"sdk\":35}",
                call("deviceClass", null).toString());
        JSONObject info = (JSONObject) call("deviceInfo", null);
        assertEquals("2048 1024 true 1.0 (1) " + cores + " 35 false", info.get("ramMb") + " " + info.get("freeRamMb")
                + " " + info.get("lowRam") + " " + info.get("app") + " " + info.get("cores") + " " + info.get("sdk")
                + " " + info.has("fireOs"));
        assertTrue(info.getString("screen").matches("\\d+x\\d+ @\\d+dpi"));

        // hwid is the empty string until ANDROID_ID is set, and after that it is that setting's
        // value.
        assertEquals("", ((JSONObject) call("deviceIds", null)).get("hwid"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1d");
        JSONObject ids = (JSONObject) call("deviceIds", null);
        // eth0 then wlan0, each upper-case, as the system shows them.
        JSONArray macs = new JSONArray();
        // The expected MACs come from the host's sysfs, so on a host without these interfaces the
        // list is empty.
        for (String name : new String[] {"eth0", "wlan0"}) {
            File address = new File("/sys/class/net/" + name + "/address");
            if (address.exists()) macs.put(Files.readString(address.toPath()).trim().toUpperCase());
        }
        assertEquals("1d " + macs, ids.get("hwid") + " " + ids.get("macs"));
    }

    @Test
    public void frameRateChoosesModeOfCurrentResolution() {
        // The double-resolution mode at 47.952 Hz gets id 5, and the other new modes share the
        // current resolution.
        Display.Mode now = app.getWindowManager().getDefaultDisplay().getMode();
        int w = now.getPhysicalWidth(), h = now.getPhysicalHeight();
        ShadowDisplayManager.setSupportedModes(0, now, new Display.Mode(5, w * 2, h * 2, 47.952f),
                new Display.Mode(2, w, h, 23.976f), new Display.Mode(4, w, h, 119.88f),
                new Display.Mode(3, w, h, 47.952f), new Display.Mode(6, w, h, 25f), new Display.Mode(7, w, h, 24.99f));
        // 23.976 twice (lowest >= 47 Hz, then already chosen), 25 (all below 47: lowest), the current
        // rate, no match, out of range, not a number.
        double[] rates = new double[7];
        // Each call records the returned rate and the window's preferred mode. A returned 0 means
        // nothing changed, and the mode stays at the previous id: 3 after the first call and 7
        // after the call with 25.
        Object[] args = {23.976, 23.976, 25, now.getRefreshRate(), 37, 121.5, "24"};
        int[] modes = new int[7];
        for (int i = 0; i < 7; i++) {
            rates[i] = ((Number) call("matchFrameRate", args[i])).doubleValue();
            modes[i] = app.getWindow().getAttributes().preferredDisplayModeId;
        }
        // The expected rates are float literals because mode rates are floats widened to double.
        assertEquals(Arrays.toString(new double[] {47.952f, 0, 24.99f, 0, 0, 0, 0}), Arrays.toString(rates));
        assertEquals("[3, 3, 7, 7, 7, 7, 7]", Arrays.toString(modes));
        // resetFrameRate answers null and puts the preferred mode id back to 0.
        assertEquals(JSONObject.NULL, call("resetFrameRate", null));
        assertEquals(0, app.getWindow().getAttributes().preferredDisplayModeId);
    }

    @Test
    public void clearCacheEmptiesBothCacheDirsAndKeepsThem() throws Exception {
        // Fills the internal and external cache dirs with a nested file and a top-level file each.
        // After clearCache each dir must still exist, because list() would otherwise be null, and
        // it must be empty.
        File[] dirs = {app.getCacheDir(), app.getExternalCacheDir()};
        for (File dir : dirs) {
            new File(dir, "sub").mkdirs();
            Files.writeString(new File(dir, "sub/f").toPath(), "x");
            Files.writeString(new File(dir, "g").toPath(), "x");
        }
        assertEquals(true, call("clearCache", null));
        for (File dir : dirs) {
            assertEquals(0, dir.list().length);
        }
    }
}
