package observers;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import app.audio.CallAudio;

/**
 * Silences the ringtone when a volume key is pressed while it rings: the ring or music volume
 * then differs from the one read when watching started.
 */
public final class VolumeObserver extends ContentObserver {
    private final Context context;

    public VolumeObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (CallAudio.player == null && CallAudio.vibrator == null) {
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (changed(CallAudio.ringVolume, am.getStreamVolume(AudioManager.STREAM_RING))
            || changed(CallAudio.musicVolume, am.getStreamVolume(AudioManager.STREAM_MUSIC))) {
            CallAudio.silencedByUser = true;
            CallAudio.release();
            Log.i("CallAudio", "ringtone silenced by the user");
        }
    }

    // -1 is an unknown volume, which no reading differs from.
    private static boolean changed(int before, int now) {
        return before != -1 && before != now;
    }
}
