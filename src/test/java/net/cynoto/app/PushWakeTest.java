/*
 * Sends push broadcasts and checks when ReachabilityService is started. A signal ring while the
 * app is cached starts it. Another kind, a hangup, reachability set off, or an unlocked foreground
 * app start nothing, while a locked phone is woken even in the foreground. It also checks the
 * service's notification channel, its engine's entrypoint, and that a second start extends the
 * window.
 */
package net.cynoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;

import engine.EngineCache;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import reachability.ReachabilityService;

@RunWith(RobolectricTestRunner.class)
public class PushWakeTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EngineCache.instance = null;
        // Cached importance stands for an app running in the background.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
    }

    private void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo();
        me.processName = app.getPackageName();
        me.importance = importance;
        // Only this app's process is listed, with the chosen importance.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(me));
    }

    private Intent push(String kind, String type) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("google.priority", "high").putExtra("from", "1234")
            .putExtra("kind", kind).putExtra("type", type));
        // Delivers the broadcast to its receiver before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when the push started no service.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void aRingPushOpensTheReachabilityWindow() {
        Intent started = push("signal", "ring");
        assertEquals(ReachabilityService.class.getName(), started.getComponent().getClassName());
        assertEquals("net.cynoto.app.signal.WINDOW", started.getAction());

        // The service is run from the very intent the receiver started, with start id 1.
        ServiceController<ReachabilityService> service = Robolectric.buildService(ReachabilityService.class, started).create().startCommand(0, 1);
        assertEquals("ipsignal_status_v1", shadowOf(service.get()).getLastForegroundNotification().getChannelId());
        assertEquals("main", Dart.engine().dartExecutor.entrypoint.function);

        // 60 s into the window, a second start clears the pending stop and posts it afresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        service.withIntent(started).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // This is 120 s after the first start but only 60 s after the second, so the service still
        // runs.
        assertFalse("a second wake extends the window", shadowOf(service.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // 90 s after the second start, the window has ended and the service has stopped itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void otherPushesOrAnInteractiveAppStartNothing() {
        assertNull(push("chat", "ring"));
        assertNull(push("signal", "hangup"));

        // With reachability off, a chatoffer push from a cached app starts nothing.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putString("flutter.reachability", "off").commit();
        assertNull(push("signal", "chatoffer"));
        // Clearing the preferences brings back the default, on.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().clear().commit();

        // In the foreground and unlocked, a push starts nothing.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertNull(push("signal", "chatoffer"));
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        assertNotNull("a locked phone is woken", push("signal", "chatoffer"));
    }
}
