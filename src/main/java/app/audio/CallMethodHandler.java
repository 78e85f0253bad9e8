/*
 * Routes method-channel calls from the Dart side either to call audio or to sharing a QR image,
 * chosen once by the kind given at construction. Call-audio methods act on the static state in
 * CallAudio (player, vibrator, tone generator), so a later call such as stopRinging ends what an
 * earlier one started. The file method turns a cache path into a content URI and opens a share
 * chooser.
 */
package app.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.content.FileProvider;

import common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Answers the calls channel (kind 0) or the files channel (kind 1). */
public final class CallMethodHandler implements MethodChannel.MethodCallHandler {
    public final Context context;
    /**
     * 0 selects the call-audio methods; any other value, not only 1, falls to the file method.
     */
    public final int kind;

    public CallMethodHandler(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void onMethodCall(MethodChannel.MethodCall call, MethodChannel.Result result) {
        switch (kind) {
            case 0:
                onCallsMethod(call, result);
                return;
            default:
                onFilesMethod(call, result);
                return;
        }
    }

    /**
     * Known methods fall through to the single success(null) below; an unknown name replies
     * notImplemented and returns so that no second reply is sent.
     */
    private void onCallsMethod(MethodChannel.MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "startRinging":
                startRinging();
                break;
            case "stopRinging":
                CallAudio.release();
                break;
            case "playTone":
                // Arguments arrive as a map: a list of tone maps under tones, an int stream and a
                // Boolean voice flag.
                Map<?, ?> args = (Map<?, ?>) call.arguments;
                List<BeepParams> tones = new ArrayList<>();
                for (Object item : (List<?>) args.get("tones")) {
                    Map<?, ?> tone = (Map<?, ?>) item;
                    // Tones keep their list order, and numbers go through number() so that an int
                    // or a double from the channel both work.
                    tones.add(new BeepParams(number(tone, "frequency"), number(tone, "start"),
                        number(tone, "duration"), number(tone, "volume"), (Boolean) tone.get("decay")));
                }
                CallAudio.playTone(context, tones, ((Number) args.get("stream")).intValue(), (Boolean) args.get("voice"));
                break;
            case "startTone":
                // Stopping first means a generator from an earlier startTone is not left sounding
                // once its field is overwritten.
                CallAudio.stopTone();
                ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
                generator.startTone(((Number) call.arguments).intValue());
                CallAudio.toneGenerator = generator;
                break;
            case "stopTone":
                CallAudio.stopTone();
                break;
            case "setSpeaker":
                CallAudio.setSpeaker(context, (Boolean) call.arguments);
                break;
            case "endCall":
                CallAudio.endCall(context);
                break;
            default:
                result.notImplemented();
                return;
        }
        result.success(null);
    }

    /**
     * Reads any Number as a double, so 1000 and 1000.0 both give 1000.0; a missing key throws,
     * because the null is unboxed.
     */
    private static double number(Map<?, ?> map, String key) {
        return ((Number) map.get(key)).doubleValue();
    }

    // Plays the first ringtone candidate that opens, looping, and vibrates in a repeating pattern.
    private void startRinging() {
        // A ring already going is ended first, so its player is not left looping.
        CallAudio.release();
        // Focus is asked for before any player starts; stopRinging's release later abandons it, as
        // the tests check.
        CallAudio.requestRingFocus((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        CallAudio.startWatching(context);
        AudioAttributes ringtone = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();
        // Candidates are tried in collectRingtones order; the first that prepares is kept in
        // CallAudio.player and the loop stops.
        for (Uri uri : CallAudio.collectRingtones(context)) {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setAudioAttributes(ringtone);
                player.setDataSource(context, uri);
                player.setLooping(true);
                player.prepare();
                player.start();
                CallAudio.player = player;
                break;
            } catch (Exception e) {
                Log.w("CallAudio", "ringtone " + uri + " unplayable: " + e);
                // A failed player is released and the next candidate is tried; if none opens, the
                // vibration below still starts.
                player.release();
            }
        }
        Vibrator vibrator = CallAudio.findVibrator(context);
        if (vibrator != null) {
            // The pattern is a 0 ms wait, 1000 ms on and 1000 ms off; repeat index 0 loops it
            // until it is cancelled.
            vibrator.vibrate(new long[] {0, 1000, 1000}, 0, ringtone);
            CallAudio.vibrator = vibrator;
        }
    }

    // Shares a QR image from the cache folder that QrFileProvider serves.
    private void onFilesMethod(MethodChannel.MethodCall call, MethodChannel.Result result) {
        if (!"shareQr".equals(call.method)) {
            result.notImplemented();
            return;
        }
        Uri uri;
        try {
            // getUriForFile throws IllegalArgumentException for a path outside the provider's
            // roots; that becomes the not_shared error and no chooser opens.
            uri = FileProvider.getUriForFile(context, "net.cynoto.app.qr", new File((String) call.arguments));
        } catch (IllegalArgumentException e) {
            result.error("not_shared", e.getMessage(), null);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that need not be an
        // activity.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        result.success(uri.toString());
    }
}
