/*
 * Starts the app and checks three things: it registers only "app" and "player", cacheDir answers
 * the absolute cache path, and an unknown player method gets a null reply.
 */
package com.b1g.b1gtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startedAppAnswersItsChannelsThroughTheMessenger() {
        DartSide dart = new DartSide();
        assertEquals("[app, player]", dart.appChannels.toString());
        assertEquals(dart.activity.getCacheDir().getAbsolutePath(), dart.result("app", "cacheDir", null));
        assertNull(dart.call("player", "noSuchMethod", null));
    }
}
