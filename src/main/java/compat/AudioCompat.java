package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/** Audio helpers for API levels that the call sites check before calling. */
public final class AudioCompat {
    /** The app's call notification channel, which the Dart side creates. */
    public static final String CALL_CHANNEL_ID = "ipsignal_calls_v1";

    // Android 13 and later: a receiver of system broadcasts only.
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void ensureFocusSupport() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            throw new UnsupportedOperationException("focus requests need Android 8");
        }
    }

    // Transient focus, as the pre-O branch asks for.
    public static AudioFocusRequest.Builder newFocusRequestBuilder() {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    // A ring is now or never: it does not wait for delayed focus.
    public static AudioFocusRequest.Builder configureFocusRequest(AudioFocusRequest.Builder builder) {
        return builder.setAcceptsDelayedFocusGain(false);
    }

    public static int requestAudioFocus(AudioManager audioManager, AudioFocusRequest request) {
        return audioManager.requestAudioFocus(request);
    }

    public static int abandonAudioFocusRequest(AudioManager audioManager, AudioFocusRequest request) {
        return audioManager.abandonAudioFocusRequest(request);
    }

    public static NotificationChannel findCallChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel(CALL_CHANNEL_ID);
    }
}
