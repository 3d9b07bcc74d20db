package com.b1g.b1gtv;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.ChannelCodec;
import unnamed.ChannelHandler;
import unnamed.Charsets;
import unnamed.Checks;
import unnamed.EmptyList;
import unnamed.EventSender;
import unnamed.KeyValuePair;
import unnamed.Lazy;
import unnamed.LazyInitializer;
import unnamed.ListUtils;
import unnamed.MapBuilder;
import unnamed.MethodResult;
import unnamed.PlayerBridge;
import unnamed.Strings;
import unnamed.ViewUtils;
import unnamed.VpnConnectTask;
import unnamed.VpnController;

/**
 * Main activity.
 *
 * Responsibilities:
 *  - Disable clipping on every View of the decor view tree
 *  - Provide device and app version info
 *  - Switch the display refresh rate to match a target frame rate
 *  - Route speech-recognition and VPN consent results
 */
public final class MainActivity extends BaseActivity {
    public EventSender flutterChannel;
    /**
     * Holds the pending speech-recognition result in its {@code extra} slot,
     * which is cleared in {@link #onActivityResult}.
     */
    public PlayerBridge speechHolder;
    public final Lazy wifiHelper = new Lazy(new LazyInitializer(0, this));
    /**
     * Lazily created VPN controller, consulted when a VPN consent result
     * arrives in {@link #onActivityResult}.
     */
    public final Lazy vpnController = new Lazy(new LazyInitializer(1, this));

    /**
     * Walks the entire view tree of {@code v} and applies
     * {@link ViewUtils#disableClipping} to every view (API 26+).
     */
    public static void disableClipRecursive(View v) {
        // The tree walk runs on every API level. Only the clipping call is gated, so below API 26
        // the recursion visits every view and changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ViewUtils.disableClipping(v);
        }

        // The walk is depth-first and covers only the views attached at call time. Views added
        // later keep their own clipping settings.
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                disableClipRecursive(child);
            }
        }
    }

    /**
     * True when {@code modeHz} is an integer multiple (at least 1) of the
     * target frame rate within a ±0.25% window.
     */
    public static final boolean isRefreshRateMatch(double targetRate, float modeHz) {
        // Example: target 23.976 and mode 47.952 give factor 2, ratio 1.0, a match. Mode 24.0
        // gives factor 1, about 0.1% off, a match. Mode 60 gives factor 3 and about 17% off, no
        // match.
        long factor = Math.round(modeHz / targetRate);
        // A mode below half the target rounds to factor 0 and is never a match.
        if (factor < 1) return false;
        double actual = targetRate * factor;
        return Math.abs(modeHz / actual - 1.0) < 0.0025;
    }

    /** Reads {@link android.content.pm.PackageInfo}-derived version info. */
    public final Map<String, Object> getAppVersionInfo() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        // From API 28 the long code is cast to int, which keeps only its low 32 bits.
        int code = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? (int) packageInfo.getLongVersionCode() : packageInfo.versionCode;
        String name = packageInfo.versionName;
        // A null versionName becomes "", so "name" is never null.
        return MapBuilder.mapOf(new KeyValuePair("code", code), new KeyValuePair("name", name != null ? name : ""));
    }

    /**
     * Snapshot of device characteristics: build info, CPU/RAM/screen info,
     * the Fire OS version (read from {@code ro.build.version.name} when it
     * starts with "Fire"), and the running app version.
     */
    public final HashMap<String, Object> getDeviceInfo() {
        HashMap<String, Object> info = new HashMap<>();
        String manufacturer = Build.MANUFACTURER;
        // Every Build string is mapped from null to "", so these keys never hold null.
        info.put("manufacturer", manufacturer != null ? manufacturer : "");
        String brand = Build.BRAND;
        info.put("brand", brand != null ? brand : "");
        String model = Build.MODEL;
        info.put("model", model != null ? model : "");
        String device = Build.DEVICE;
        info.put("device", device != null ? device : "");
        String product = Build.PRODUCT;
        info.put("product", product != null ? product : "");
        String android = Build.VERSION.RELEASE;
        info.put("android", android != null ? android : "");
        info.put("sdk", Build.VERSION.SDK_INT);
        String build = Build.DISPLAY;
        info.put("build", build != null ? build : "");

        String[] abis = Build.SUPPORTED_ABIS;
        // An empty ABI list gives "" instead of an index error.
        String abi = abis.length == 0 ? "" : abis[0];
        info.put("abi", abi);
        info.put("cores", Runtime.getRuntime().availableProcessors());

        // Each probe below swallows its own failure. A failed probe leaves its keys out of the
        // map, and the rest is still filled.
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            // Bytes are converted to whole MiB, e.g. 2147483648 / 1048576 = 2048.
            info.put("ramMb", memInfo.totalMem / 1048576L);
            info.put("freeRamMb", memInfo.availMem / 1048576L);
            info.put("lowRam", activityManager.isLowRamDevice());
        } catch (Exception ignored) {
        }

        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Example value: "1920x1080 @320dpi".
            info.put("screen", displayMetrics.widthPixels + "x" + displayMetrics.heightPixels + " @" + displayMetrics.densityDpi + "dpi");
        } catch (Exception ignored) {
        }

        String fireOsVersion = "";
        try {
            // Only the first output line of getprop is used. If the process or the read fails,
            // fireOsVersion stays "" and no "fireOs" key is added.
            Process p = Runtime.getRuntime().exec(new String[]{"getprop", "ro.build.version.name"});
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream(), Charsets.UTF8), 8192);
            String line;
            try {
                line = bufferedReader.readLine();
                if (line == null) line = "";
            } catch (Throwable th) {
                // If reading throws, the reader is closed with the failure attached as suppressed,
                // then the failure is rethrown to the outer catch.
                try {
                    throw th;
                } catch (Throwable th2) {
                    Checks.closeWithSuppressed(bufferedReader, th);
                    throw th2;
                }
            }
            bufferedReader.close();
            fireOsVersion = Strings.trim(line).toString();
            p.destroy();
        } catch (Exception ignored) {
        }

        // The "fireOs" key is present only when the property value begins with "Fire"; otherwise
        // it is absent.
        if (Strings.startsWith(fireOsVersion, "Fire", true)) {
            info.put("fireOs", fireOsVersion);
        }
        try {
            Map<String, Object> versionInfo = getAppVersionInfo();
            Object name = versionInfo.get("name");
            Object code = versionInfo.get("code");
            // Example value: "1.2.0 (42)".
            info.put("app", name + " (" + code + ")");
        } catch (Exception ignored) {
        }
        return info;
    }

    /**
     * Switches the window to a display mode whose refresh rate matches
     * {@code fps}. Returns the new refresh rate if the mode was switched,
     * otherwise 0.
     */
    public final double switchToRefreshRate(double fps) {
        // Rates outside 20..121 return 0 and leave the window untouched.
        if (fps < 20.0d || fps > 121.0d) return 0.0;
        Display display = getWindowManager().getDefaultDisplay();
        if (display == null) return 0.0;

        Display.Mode currentMode = display.getMode();
        // A return of 0 also covers the case where the current mode already matches, so 0 means
        // "no change made".
        if (isRefreshRateMatch(fps, currentMode.getRefreshRate())) return 0.0;

        Display.Mode[] supportedModes = display.getSupportedModes();
        // Keep only modes with the current resolution whose refresh rate
        // matches the target.
        ArrayList<Display.Mode> matchingModes = new ArrayList<>();
        for (Display.Mode mode : supportedModes) {
            // Only the refresh rate may change; the resolution must equal the current mode's.
            if (mode.getPhysicalWidth() == currentMode.getPhysicalWidth() && mode.getPhysicalHeight() == currentMode.getPhysicalHeight() && isRefreshRateMatch(fps, mode.getRefreshRate())) {
                matchingModes.add(mode);
            }
        }
        if (matchingModes.isEmpty()) return 0.0;

        // Among matches, prefer the lowest rate of at least 47 Hz; otherwise
        // fall back to the lowest matching rate.
        ArrayList<Display.Mode> highRateModes = new ArrayList<>();
        for (Display.Mode mode : matchingModes) {
            // Example: for a 23.976 target with 23.976, 47.952 and 119.88 Hz modes, 47.952 is
            // chosen.
            if (mode.getRefreshRate() >= 47.0f) {
                highRateModes.add(mode);
            }
        }
        Display.Mode lowestHighRate = null;
        for (Display.Mode mode : highRateModes) {
            if (lowestHighRate == null) {
                lowestHighRate = mode;
            } else {
                // The strict comparison keeps the earliest of equal rates in supportedModes order.
                if (Float.compare(lowestHighRate.getRefreshRate(), mode.getRefreshRate()) > 0) {
                    lowestHighRate = mode;
                }
            }
        }
        Display.Mode selectedMode = lowestHighRate;
        // This is reached only when every matching mode is below 47 Hz.
        if (selectedMode == null) {
            Display.Mode lowest = null;
            for (Display.Mode mode : matchingModes) {
                if (lowest == null) {
                    lowest = mode;
                } else {
                    if (Float.compare(lowest.getRefreshRate(), mode.getRefreshRate()) > 0) {
                        lowest = mode;
                    }
                }
            }
            selectedMode = lowest;
        }

        // Changing the returned params alone does nothing; setAttributes must be called to apply
        // them.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Only update preferredDisplayModeId when it actually differs.
        if (attributes.preferredDisplayModeId == selectedMode.getModeId()) return 0.0;
        attributes.preferredDisplayModeId = selectedMode.getModeId();
        getWindow().setAttributes(attributes);
        return selectedMode.getRefreshRate();
    }

    /**
     * Routes activity results: speech-recognition results (request 4711)
     * go to the pending speech result, VPN consent results (request 4731)
     * start the pending VPN task or report the refusal.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        PlayerBridge resolver = speechHolder;
        List<String> list = null;
        // If no holder is set, request 4711 matches neither branch and the result is dropped.
        if (resolver != null && requestCode == 4711) {
            Object result = resolver.extra;
            // The pending reply is cleared before replying, so each request is answered at most
            // once.
            resolver.extra = null;

            // A cancel or missing data replies with an empty list instead of null.
            if (resultCode == Activity.RESULT_OK && data != null) {
                list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            }
            MethodResult methodResult = (MethodResult) result;
            if (methodResult != null) {
                try {
                    // An exception thrown by the reply is swallowed, so onActivityResult does not
                    // fail.
                    methodResult.success(list != null ? ListUtils.toList(list) : EmptyList.INSTANCE);
                } catch (Exception ignored) {
                }
            }
        } else if (requestCode == 4731) {
            // Reading the lazy value creates the controller if it does not exist yet.
            VpnController controller = (VpnController) vpnController.getValue();
            boolean allowed = resultCode == Activity.RESULT_OK;

            // Take and clear the controller's pending task and result.
            VpnConnectTask task = controller.connectTask;
            MethodResult pendingResult = controller.result;
            // Both pending fields are cleared before acting, so a repeated result cannot start the
            // task or reply twice.
            controller.connectTask = null;
            controller.result = null;

            // When there is no pending task, the pending result gets the refusal reply even though
            // consent was granted.
            if (allowed && task != null) {
                task.start();
            } else if (pendingResult != null) {
                pendingResult.success(MapBuilder.mapOf(new KeyValuePair("ok", false), new KeyValuePair("error", "The VPN was not allowed on this TV.")));
            }
        }
    }

    /**
     * Standard Activity entry. Forces the Flutter renderer's GL surface
     * producer textures when {@link AppState#isDebugBuild} allows it, and
     * recursively disables view clipping on the whole decor view tree.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The static field is set before super.onCreate runs. Any failure to find or set it is
        // ignored.
        if (AppState.isDebugBuild(getApplicationContext())) {
            try {
                Field field = FlutterRenderer.class.getField("debugForceSurfaceProducerGlTextures");
                field.setBoolean(null, true);
            } catch (Throwable ignored) {
            }
        }
        super.onCreate(savedInstanceState);
        speechHolder = new PlayerBridge();
        speechHolder.host = this;
        ChannelCodec codec = new ChannelCodec();
        flutterChannel = new EventSender(new PlayerBridge(messenger, "events", codec, null), new Handler(getMainLooper()));
        new PlayerBridge(messenger, "app", codec, null).setHandler(new ChannelHandler(16, this));
        new PlayerBridge(messenger, "player", codec, null).setHandler(new ChannelHandler(0, speechHolder));
        View decorView = getWindow().getDecorView();
        // Only the views present after super.onCreate are walked.
        disableClipRecursive(decorView);
    }

    /** Lifecycle hook — drives {@link AppState#resumed}. */
    @Override
    public final void onPause() {
        // The flag is cleared before super.onPause and set after super.onResume, so it is true
        // only between those two calls.
        AppState.resumed = false;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppState.resumed = true;
    }
}
