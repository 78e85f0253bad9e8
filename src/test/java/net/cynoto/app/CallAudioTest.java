/*
 * Drives CallAudio through the calls channel as the Dart side would, then checks Android state
 * through Robolectric shadows: ringing and what stops it, the mixed samples of playTone, speaker
 * routing, tone generation, the ringtone candidate list and BeepParams equality. setUp resets the
 * static CallAudio state and the engine cache. It also makes the default ringtone unopenable, so
 * the fallback to the bundled one is exercised.
 */
package net.cynoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import app.audio.BeepParams;
import app.audio.CallAudio;
import app.audio.EngineHolder;

import engine.EngineCache;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.util.DataSource;

/**
 * Every test here uses RecordingAudioTrack in place of Robolectric's own AudioTrack shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallAudioTest.RecordingAudioTrack.class)
public class CallAudioTest {
    private static final String CALLS = "net.cynoto.app/calls";
    private static final Uri BROKEN = Uri.parse("content://media/broken");

    /** Keeps the samples that an AudioTrack is given. */
    @Implements(AudioTrack.class)
    public static class RecordingAudioTrack extends ShadowAudioTrack {
        /**
         * Static and overwritten by each write, so it holds only the last buffer written.
         */
        static short[] written;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Only data[offset, offset + size) is kept; returning size reports the whole buffer as
            // written.
            written = Arrays.copyOfRange(data, offset, offset + size);
            return size;
        }
    }

    private Application app;
    private AudioManager audioManager;
    private Uri bundled;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audioManager = app.getSystemService(AudioManager.class);
        EngineCache.instance = null;
        // CallAudio state is static, so a ring or a flag from the previous test would otherwise
        // carry over.
        CallAudio.release();
        CallAudio.silencedByUser = false;
        // A fresh engine registers the channel handlers that Dart.call reaches.
        EngineHolder.INSTANCE.getOrCreateEngine(app);
        bundled = Uri.parse("android.resource://net.cynoto.app/" + R.raw.ringtone);
        // The default ringtone does not open; the bundled one does.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, BROKEN.toString());
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, BROKEN), new IOException("unreadable"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, bundled), new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Runs queued main-looper work, which is where broadcasts and content-observer callbacks get
     * delivered.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startRingingPlaysTheFirstCandidateThatOpensAndStopRingingEndsIt() {
        // A one-element list holding null is the success reply.
        assertEquals(Arrays.asList((Object) null), Dart.call(CALLS, "startRinging", null));

        assertEquals(bundled, shadowOf(CallAudio.player).getSourceUri());
        assertTrue(CallAudio.player.isPlaying());
        assertTrue(CallAudio.player.isLooping());
        assertTrue(shadowOf(CallAudio.vibrator).isVibrating());
        // 0 is the repeat index that startRinging passes, so the pattern loops.
        assertEquals(0, shadowOf(CallAudio.vibrator).getRepeat());
        assertNotNull(shadowOf(audioManager).getLastAudioFocusRequest());
        // Kept before stopRinging so that its unregistration can be checked afterwards.
        Object screenOff = CallAudio.screenOffReceiver;
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(wrapper -> wrapper.broadcastReceiver == screenOff));
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());

        // Held locally so that the same vibrator's cancellation can be checked after stopRinging.
        android.os.Vibrator vibrator = CallAudio.vibrator;
        Dart.call(CALLS, "stopRinging", null);

        assertNull(CallAudio.player);
        assertTrue(shadowOf(vibrator).isCancelled());
        assertNotNull(shadowOf(audioManager).getLastAbandonedAudioFocusRequest());
        assertFalse(shadowOf(app).getRegisteredReceivers().stream().anyMatch(wrapper -> wrapper.broadcastReceiver == screenOff));
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }

    @Test
    public void screenOffOrAVolumeKeySilencesOnlyARingingPhone() {
        // With no ring going, a screen-off broadcast must leave the flag false.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertFalse(CallAudio.silencedByUser);

        Dart.call(CALLS, "startRinging", null);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(CallAudio.player);
        assertTrue(CallAudio.silencedByUser);

        // Reset by hand so that only the volume path below can set it again.
        CallAudio.silencedByUser = false;
        Dart.call(CALLS, "startRinging", null);
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle();
        assertFalse("an unchanged volume is no key press", CallAudio.silencedByUser);
        // One step up on the ring stream differs from the volume read when ringing started, so
        // VolumeObserver silences the ring.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamVolume(AudioManager.STREAM_RING) + 1, 0);
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle();
        assertNull(CallAudio.player);
        assertTrue(CallAudio.silencedByUser);
    }

    @Test
    public void playToneMixesAndClampsTheTones() {
        Map<String, Object> high = Map.of("frequency", 1000.0, "start", 0.0, "duration", 0.3, "volume", 0.7, "decay", false);
        // The high tone covers 0 to 0.3 s and the low one 0.1 to 0.5 s with decay, so they overlap
        // from 0.1 to 0.3 s.
        Map<String, Object> low = Map.of("frequency", 500.0, "start", 0.1, "duration", 0.4, "volume", 0.7, "decay", true);
        Dart.call(CALLS, "playTone", Map.of("tones", List.of(high, low), "stream", AudioManager.STREAM_VOICE_CALL, "voice", true));

        short[] samples = RecordingAudioTrack.written;
        // 0.5 s at 44100 Hz is 22050 samples; the other 2205, another 0.05 s, must be silent, as
        // checked below.
        assertEquals(24255, samples.length);
        // voice true puts the audio manager in communication mode.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        // At 0.05 s only the high tone sounds, at full envelope.
        assertEquals(Math.sin(2216 * 2 * Math.PI * 1000 / 44100) * 0.7 * 32767, samples[2216], 1);
        short max = 0;
        short min = 0;
        for (short sample : samples) {
            max = (short) Math.max(max, sample);
            min = (short) Math.min(min, sample);
        }
        // Where both tones sound, amplitudes of 0.7 + 0.7 can exceed full scale, so clamping makes
        // the peaks reach the exact short limits.
        assertEquals(Short.MAX_VALUE, max);
        assertEquals(Short.MIN_VALUE, min);
        // Index 22050 is 0.5 s, the end of the low tone.
        for (int i = 22050; i < samples.length; i++) {
            assertEquals(0, samples[i]);
        }
    }

    @Test
    public void setSpeakerRoutesAndEndCallClears() {
        AudioDeviceInfo earpiece = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build();
        AudioDeviceInfo speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build();
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        shadowOf(audioManager).setAvailableCommunicationDevices(Arrays.asList(earpiece, speaker, headset));

        Dart.call(CALLS, "setSpeaker", true);
        assertEquals(speaker, audioManager.getCommunicationDevice());
        Dart.call(CALLS, "setSpeaker", false);
        // With the speaker off, the wired headset is chosen over the earpiece.
        assertEquals(headset, audioManager.getCommunicationDevice());
        Dart.call(CALLS, "endCall", null);
        // endCall clears the communication device and returns the mode to normal.
        assertNull(audioManager.getCommunicationDevice());
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
    }

    @Test
    public void startToneAndStopTone() {
        Dart.call(CALLS, "startTone", ToneGenerator.TONE_SUP_RINGTONE);
        // The shadow records each tone played, in order.
        assertEquals(ToneGenerator.TONE_SUP_RINGTONE, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertNotNull(CallAudio.toneGenerator);
        Dart.call(CALLS, "stopTone", null);
        assertNull(CallAudio.toneGenerator);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // A null reply, not Dart.send's initial "no reply", shows that the handler did answer,
        // with notImplemented.
        assertNull(Dart.call(CALLS, "dial", null));
    }

    @Test
    public void collectRingtonesOrdersResolvesAndSkipsDuplicates() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The id is AudioCompat.CALL_CHANNEL_ID, the call channel whose sound heads the candidate
        // list, as the second case shows.
        NotificationChannel calls = new NotificationChannel("ipsignal_calls_v1", "Calls", NotificationManager.IMPORTANCE_HIGH);
        calls.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, null);
        manager.createNotificationChannel(calls);
        // The placeholder resolves to the default ringtone, which is then not added twice.
        assertEquals(Arrays.asList(BROKEN, bundled), CallAudio.collectRingtones(app));

        Uri custom = Uri.parse("content://media/custom");
        calls.setSound(custom, null);
        manager.createNotificationChannel(calls);
        // A real channel sound comes first, then the default ringtone, then the bundled fallback.
        assertEquals(Arrays.asList(custom, BROKEN, bundled), CallAudio.collectRingtones(app));
    }

    @Test
    public void beepParamsEqualityFollowsDoubleCompare() {
        BeepParams nan = new BeepParams(Double.NaN, 0.0, 1.0, 1.0, false);
        // NaN equals NaN here and hashes alike, which == on doubles would not give.
        assertEquals(nan, new BeepParams(Double.NaN, 0.0, 1.0, 1.0, false));
        assertEquals(nan.hashCode(), new BeepParams(Double.NaN, 0.0, 1.0, 1.0, false).hashCode());
        // 0.0 and -0.0 differ under Double.compare, though == calls them equal.
        assertNotEquals(new BeepParams(440.0, 0.0, 1.0, 1.0, false), new BeepParams(440.0, -0.0, 1.0, 1.0, false));
    }
}
