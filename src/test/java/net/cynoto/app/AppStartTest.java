/*
 * Launches MainActivity and checks that the engine it starts runs the main entrypoint and answers
 * on both channels: a success reply for stopTone, and the not_shared error for a path outside the
 * cache folder.
 */
package net.cynoto.app;

import static org.junit.Assert.assertEquals;

import engine.EngineCache;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void freshEngine() {
        // Cleared so that this test builds its own engine instead of reusing one.
        EngineCache.instance = null;
    }

    @Test
    public void mainActivityStartsTheCachedEngineWithBothChannels() {
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals("main", Dart.engine().dartExecutor.entrypoint.function);
        assertEquals(Collections.singletonList(null), Dart.call("net.cynoto.app/calls", "stopTone", null));
        assertEquals("not_shared", ((List<?>) Dart.call("net.cynoto.app/files", "shareQr", "/outside.png")).get(0));
    }
}
