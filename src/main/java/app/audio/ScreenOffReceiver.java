package app.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Silences the ringtone when the screen turns off while it is playing.
 */
public final class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        // A null intent, or any action other than SCREEN_OFF, is ignored.
        if (!"android.intent.action.SCREEN_OFF".equals(action)) {
            return;
        }
        // Acts only while a player or vibrator is live, and sets CallAudio.silencedByUser before
        // releasing them.
        if (CallAudio.player != null || CallAudio.vibrator != null) {
            CallAudio.silencedByUser = true;
            CallAudio.release();
            Log.i("CallAudio", "ringtone silenced by the user");
        }
    }
}
