package net.cynoto.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import engine.EngineCache;
import engine.FlutterEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on its Robolectric host as Android would, and prints what started. Not a test:
 * plain `mvn test` skips it; run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        FlutterEngine engine = Dart.engine();
        System.out.println("started activity: " + activity.getClass().getName());
        System.out.println("cached engine: " + EngineCache.instance.engines.keySet());
        System.out.println("channels: " + engine.dartExecutor.binaryMessenger.handlers.keySet());
        System.out.println("dart entrypoint run: " + engine.dartExecutor.entrypoint.function
            + " (" + engine.dartExecutor.entrypoint.assetsPath + ")");
    }
}
