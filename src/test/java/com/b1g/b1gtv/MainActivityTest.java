/*
 * Checks what MainActivity's creation and lifecycle change. Clipping is off on the decor view's
 * groups, AppState.resumed follows pause and resume, and FlutterRenderer's static GL-texture flag
 * is set only when the app is debuggable.
 */
package com.b1g.b1gtv;

import static org.junit.Assert.*;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import unnamed.AppState;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Counts the ViewGroups in the tree recursively and asserts on the way that each has
     * clipChildren and clipToPadding off, where plain views count 0.
     */
    static int clipped(View v) {
        int n = 0;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            assertFalse(g.getClipChildren() || g.getClipToPadding());
            n++;
            for (int i = 0; i < g.getChildCount(); i++) n += clipped(g.getChildAt(i));
        }
        return n;
    }

    @Test
    public void startTurnsClippingOffAndTracksResumedAndDebugFlag() {
        // The flag is static and outlives activities, so it is reset first. The app is not
        // debuggable here, so onCreate leaves the flag false.
        FlutterRenderer.debugForceSurfaceProducerGlTextures = false;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        assertFalse(FlutterRenderer.debugForceSurfaceProducerGlTextures);
        // Views present after onCreate; the toolbar's menu view comes later and keeps clipping.
        assertTrue(clipped(c.get().getWindow().getDecorView()) >= 5);
        c.start().resume().pause();
        assertFalse(AppState.resumed);
        c.resume();
        assertTrue(AppState.resumed);

        // Once the application info is marked debuggable, a newly created activity sets the flag.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(FlutterRenderer.debugForceSurfaceProducerGlTextures);
    }
}
