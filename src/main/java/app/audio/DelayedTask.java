/*
 * Runs one of two deferred jobs, chosen by which constructor built it. Kind 0 stops and releases
 * an audio track and, when the flag is set, ends the call through CallAudio. Kind 1 checks that
 * the calling uid is the app's own, records in preferences that the notification delegate was
 * initialized, and then calls one of two helpers on the notification manager depending on the
 * flag.
 */
package app.audio;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.media.ToneGenerator;
import android.os.Binder;
import android.util.Log;

import tasks.TaskCompletion;

/** Kind 0 releases a finished audio track; kind 1 configures the notification delegate. */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final boolean flag;
    public final Context context;

    public DelayedTask(AudioTrack audio, boolean playedOutgoingTone, Context applicationContext) {
        this.kind = 0;
        payload = audio;
        flag = playedOutgoingTone;
        context = applicationContext;
    }

    public DelayedTask(Context context, boolean shouldUseDelegate, TaskCompletion taskCompletionSource) {
        this.kind = 1;
        this.context = context;
        flag = shouldUseDelegate;
        payload = taskCompletionSource;
    }

    @Override
    public void run() {
        Object payload;
        boolean flag;
        Context context;
        switch (kind) {
            case 0:
                payload = this.payload;
                AudioTrack audio = (AudioTrack) payload;
                flag = this.flag;
                context = this.context;
                // Stop and release failures are ignored, so an already-released track still lets
                // the call end below.
                try {
                    audio.stop();
                    audio.release();
                } catch (Throwable throwable) {
                    // ignore
                }
                if (flag) {
                    ToneGenerator toneGenerator = CallAudio.toneGenerator;
                    CallAudio.endCall(context);
                }
                return;
            default:
                payload = this.payload;
                flag = this.flag;
                context = this.context;
                TaskCompletion completion = (TaskCompletion) payload;
                try {
                    int uid = Binder.getCallingUid();
                    boolean isUidMatchedToPackage = uid == context.getApplicationInfo().uid;
                    // On a uid mismatch nothing is written, yet the finally block still completes
                    // the task with null.
                    if (!isUidMatchedToPackage) {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                        return;
                    }
                    SharedPreferences.Editor editor = android.support.v4.media.session.a_2.x(context).edit();
                    editor.putBoolean("proxy_notification_initialized", true);
                    editor.apply();
                    NotificationManager readNotificationManager = context.getSystemService(NotificationManager.class);
                    // With the flag set, h_2.k runs unconditionally; otherwise h_2.u runs only
                    // when the current delegate equals the given package name.
                    if (flag) {
                        io.flutter.plugin.platform.h_2.k(readNotificationManager);
                    } else if ("com.google.android.gms".equals(readNotificationManager.getNotificationDelegate())) {
                        io.flutter.plugin.platform.h_2.u(readNotificationManager);
                    }
                    return;
                } finally {
                    completion.setResult(null);
                }
        }
    }
}
