package io.flutter.embedding.engine;

import android.util.Log;

/** Stand-in for the Flutter engine's JNI bridge: its native log call writes to the Android log. */
public final class FlutterJNI {
    private FlutterJNI() {}

    public static void a(String message) {
        Log.i("flutter", message);
    }
}
