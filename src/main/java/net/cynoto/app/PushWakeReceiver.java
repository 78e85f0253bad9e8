package net.cynoto.app;

import logging.Diagnostics;

import reachability.Reachability;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import receiver.BaseReceiver;

import java.util.List;
import java.util.Map;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Wakes the signal poll when a data push of kind "signal" announces a ring or a chat offer.
 */
public final class PushWakeReceiver extends BaseReceiver {

    private static final String TAG = "PushWake";

    /** The data kind carried by a signal push. */
    private static final String KIND_SIGNAL = "signal";

    /** Priority value reported by the push message for a high-priority send. */
    private static final int PRIORITY_HIGH = RemoteMessage.PRIORITY_HIGH;

    /**
     * Warns when a push that was sent at high priority was delivered at a lower one.
     */
    private static void warnIfDeprioritized(RemoteMessage message, Bundle extras, String type) {
        // Only pushes whose priority equals PRIORITY_HIGH can be demoted, so the others return
        // without a warning.
        if (message.getPriority() != PRIORITY_HIGH) return;
        String delivered = extras.getString("google.delivered_priority");
        boolean demoted;
        if (delivered != null) {
            // A reported delivered priority alone decides; any value other than "high", including
            // a different case, counts as demoted.
            demoted = !"high".equals(delivered);
        } else {
            // Without a delivered priority, a reduction flag counts as demoted; otherwise the
            // requested priority decides.
            demoted = "1".equals(extras.getString("google.priority_reduced"))
                || !"high".equals(extras.getString("google.priority"));
        }
        if (demoted) {
            Log.w(TAG, "'" + type + "' was DEPRIORITIZED by FCM (sent high)");
        }
    }

    public static void onMessageReceived(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        RemoteMessage message = new RemoteMessage(extras);
        Map<String, String> data = message.getData();
        if (!KIND_SIGNAL.equals(data.getOrDefault("kind", null))) return;

        // The type may be null here; it is only used in the log text, where it shows as "null".
        warnIfDeprioritized(message, extras, data.getOrDefault("type", null));

        String type = data.getOrDefault("type", null);
        // A missing type becomes empty so the checks below cannot throw, and the push is then
        // dropped.
        if (type == null) type = "";
        // Only rings and chat offers wake the poll.
        if (!type.equals("ring") && !type.equals("chatoffer")) return;

        if (Reachability.mode(context).equals("off")) {
            Log.d(TAG, "'" + type + "' ignored; reachability is off");
            return;
        }

        // If the app is in the foreground and the screen is not locked, the poll is already
        // running and no wake is needed. Any failure here falls through to the wake.
        try {
            Object keyguardService = context.getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager km = keyguardService instanceof KeyguardManager
                ? (KeyguardManager) keyguardService : null;
            if (km != null && km.isKeyguardLocked()) {
                // The screen is locked: fall through and wake.
            } else {
                Object activityService = context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager am = activityService instanceof ActivityManager
                    ? (ActivityManager) activityService : null;
                List<ActivityManager.RunningAppProcessInfo> procs =
                    am != null ? am.getRunningAppProcesses() : null;
                String me = context.getPackageName();
                boolean interactive = false;
                // A null or empty process list leaves interactive false, so the wake goes ahead.
                if (procs != null && !procs.isEmpty()) {
                    for (ActivityManager.RunningAppProcessInfo p : procs) {
                        // Both foreground importance and a process name equal to the package name
                        // are required.
                        if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && me.equals(p.processName)) { interactive = true; break; }
                    }
                }
                if (interactive) {
                    Log.d(TAG, "'" + type + "' while foreground; poll already running");
                    return;
                }
            }
        } catch (Throwable ignored) {
            // Process status is unavailable; fall through to the wake.
        }

        // This only logs; the wake below still happens at normal priority.
        if (message.getPriority() != PRIORITY_HIGH) {
            Log.w(TAG, "'" + type + "' arrived at normal priority; "
                + "the foreground-service exemption does not apply");
        }
        Log.d(TAG, "waking for '" + type + "'");
        // The window is 90000 ms, which is 90 seconds.
        Reachability.openWindow(context, 90000L, "net.cynoto.app.signal.WINDOW");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            onMessageReceived(context, intent);
        } catch (Throwable t) {
            Diagnostics.logError("wake failed: ", TAG, t);
        }
        // This runs even when handling the push throws, because the catch above swallows every
        // Throwable.
        super.onReceive(context, intent);
    }
}
