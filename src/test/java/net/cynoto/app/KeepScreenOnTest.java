/*
 * Checks the keep-screen-on channel end to end. Sending a ToggleMessage sets or clears
 * FLAG_KEEP_SCREEN_ON on the attached activity's window, and still does so after a configuration
 * change. With the activity destroyed, the reply is an error naming NoActivityException.
 */
package net.cynoto.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.WindowManager;

import engine.EngineCache;

import java.util.Collections;
import java.util.List;

import messages.ToggleMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KeepScreenOnTest {
    private static final String CHANNEL = "messages.KeepScreenOnApi.setKeepScreenOn";

    @Before
    public void freshEngine() {
        EngineCache.instance = null;
    }

    private static Object toggle(boolean enable) {
        // The message is the argument list holding the one ToggleMessage, as ApiRegistrar expects.
        return Dart.send(CHANNEL, Collections.singletonList(new ToggleMessage(enable)));
    }

    private static boolean keptOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void togglesTheAttachedActivitysWindowFlag() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(Collections.singletonList(null), toggle(true));
        assertEquals(true, keptOn(controller.get()));
        toggle(false);
        assertEquals(false, keptOn(controller.get()));

        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The toggle after this must reach whichever activity the controller now holds.
        controller.configurationChange(landscape);
        toggle(true);
        assertEquals(true, keptOn(controller.get()));
    }

    @Test
    public void withNoActivityTheReplyNamesNoActivityException() {
        // Destroying the only activity leaves the plugin with none attached.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();

        // An error reply's first element is the exception's simple class name.
        assertEquals("NoActivityException", ((List<?>) toggle(true)).get(0));
    }
}
