/*
 * CallAudio is a single shared holder of call-audio state: ring focus, the ringtone player, the
 * vibrator, the tone generator and two system watches. startWatching installs a screen-off
 * receiver and a settings observer and records the ring and music volumes. release undoes that,
 * gives up ring focus and stops the player and vibrator. setSpeaker routes audio at once and
 * schedules retries on mainHandler that read requestedSpeaker; endCall clears that field and
 * cancels the retries. playTone builds PCM samples itself, and both its teardown and endCall
 * return the audio mode to normal only while toneGenerator and player are null.
 */
package app.audio

import compat.AudioCompat
import net.cynoto.app.R
import observers.VolumeObserver
import platform.CommunicationCompat

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.media.ToneGenerator
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import android.util.Log
import kotlin.math.PI
import kotlin.math.sin

/** Procedural call tones, ringtone sources and speaker routing. */
object CallAudio {
    /**
     * stopTone releases and clears this; while it is non-null, playTone's teardown and endCall
     * leave the audio mode alone.
     */
    @JvmField var toneGenerator: ToneGenerator? = null
    /**
     * release stops and clears this; like toneGenerator, a non-null value keeps the audio mode
     * from being reset.
     */
    @JvmField var player: MediaPlayer? = null
    @JvmField var vibrator: Vibrator? = null
    // Ring-mode audio focus, held until release().
    @JvmField var focusRequest: AudioFocusRequest? = null
    /**
     * Used only below Android O, where no request object exists to remember; requestRingFocus sets
     * it and release clears it.
     */
    @JvmField var focusHeld = false
    /**
     * The manager that ring focus was requested on; release needs it to abandon focus, and null
     * means there is nothing to abandon.
     */
    @JvmField var audioManager: AudioManager? = null
    @JvmField var inCall = false
    // Set when the user silences the ring (screen off or a volume key).
    @JvmField var silencedByUser = false

    // Last requested speaker state; null once the call ends.
    @JvmField var requestedSpeaker: Boolean? = null

    // Screen-off receiver installed by startWatching.
    @JvmField var screenOffReceiver: ScreenOffReceiver? = null
    @JvmField var startedAt = 0L

    // Settings observer installed by startWatching.
    @JvmField var volumeObserver: VolumeObserver? = null
    /**
     * Kept so release can unregister with the same application context that startWatching
     * registered on.
     */
    @JvmField var appContext: Context? = null
    // Volumes read when watching starts. -1 = unknown.
    @JvmField var ringVolume = -1
    /**
     * Same convention as ringVolume: -1 when the manager or the read fails.
     */
    @JvmField var musicVolume = -1

    /**
     * Shared by setSpeaker and endCall, which both clear every pending callback on it with
     * removeCallbacksAndMessages(null).
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    // Installs the screen-off receiver and the volume observer. Idempotent.
    @JvmStatic
    fun startWatching(context: Context) {
        // The application context is used so that the watches do not depend on the caller's
        // lifetime.
        val app = context.applicationContext
        appContext = app
        // Each field is assigned only after registration succeeds, so a failure leaves it null and
        // the next call tries again.
        if (screenOffReceiver == null) {
            val receiver = ScreenOffReceiver()
            try {
                val filter = IntentFilter(Intent.ACTION_SCREEN_OFF)
                // Android 13 and later register through AudioCompat.registerReceiver; earlier
                // versions call registerReceiver directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    AudioCompat.registerReceiver(app, receiver, filter)
                } else {
                    app.registerReceiver(receiver, filter)
                }
                screenOffReceiver = receiver
            } catch (t: Throwable) {
                Log.w("CallAudio", "screen-off watch failed: $t")
            }
        }
        if (volumeObserver == null) {
            // A failed lookup yields null, which makes both volume reads below fall back to -1.
            val am = runCatching { app.getSystemService(Context.AUDIO_SERVICE) as AudioManager }.getOrNull()
            ringVolume = runCatching { am?.getStreamVolume(AudioManager.STREAM_RING) ?: -1 }
                .getOrDefault(-1)
            musicVolume = runCatching { am?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: -1 }
                .getOrDefault(-1)
            // The observer gets its own main-looper handler, so its change callbacks run on the
            // main thread.
            val observer = VolumeObserver(app, Handler(Looper.getMainLooper()))
            runCatching {
                // With notifyForDescendants set to true, a change to any row under Settings.System
                // reaches the observer.
                app.contentResolver.registerContentObserver(
                    Settings.System.CONTENT_URI, true, observer,
                )
                volumeObserver = observer
            }.onFailure { Log.w("CallAudio", "volume watch failed: $it") }
        }
    }

    // Routes call audio to the speaker, or to the best non-speaker device.
    @JvmStatic
    fun Context.routeToSpeaker(speaker: Boolean) {
        // Any failure is logged, and routing stays as it was.
        runCatching {
            val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            am.mode = AudioManager.MODE_IN_COMMUNICATION
            // Android S and later pick a communication device; older versions only toggle the
            // speakerphone flag, with no headset preference.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val wanted = if (speaker) {
                    intArrayOf(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)
                } else {
                    // Headsets first, the built-in earpiece last.
                    intArrayOf(
                        AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
                        AudioDeviceInfo.TYPE_WIRED_HEADSET,
                        AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                        AudioDeviceInfo.TYPE_USB_HEADSET,
                        AudioDeviceInfo.TYPE_BUILTIN_EARPIECE,
                    )
                }
                val devices = am.availableCommunicationDevices
                // Walks wanted in priority order and takes the first type that has an available
                // device; if Bluetooth SCO is absent but a wired headset is present, the headset
                // wins over the earpiece. With no match, the device choice is cleared and the
                // system picks.
                val target = wanted.asIterable().firstNotNullOfOrNull { type -> devices.firstOrNull { it.type == type } }
                if (target != null) CommunicationCompat.setCommunicationDevice(am, target)
                else am.clearCommunicationDevice()
            } else {
                @Suppress("DEPRECATION")
                am.isSpeakerphoneOn = speaker
            }
        }.onFailure { Log.w("CallAudio", "route to ${if (speaker) "speaker" else "earpiece"} failed: $it") }
    }

    /**
     * Mixes every BeepParams entry into one 44.1 kHz mono 16-bit buffer, plays it once as a static
     * AudioTrack and releases the track after it ends; start and duration are in seconds, volume
     * is a fraction of full scale.
     */
    @JvmStatic
    fun playTone(context: Context, spec: List<BeepParams>, stream: Int, isVoice: Boolean) {
        try {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Voice-stream tones play in MODE_IN_COMMUNICATION.
            if (isVoice) am.mode = AudioManager.MODE_IN_COMMUNICATION
            // The last tone end plus 50 ms of silence; tones ending at 0.4 s and 0.9 s give 0.95
            // s, or 41895 samples. An empty spec makes maxOf throw, which the catch logs, so
            // nothing plays.
            val total = spec.maxOf { it.start + it.duration } + 0.05
            val rate = 44100
            val count = (total * rate).toInt()
            val samples = ShortArray(count)
            for (t in spec) {
                // For start 0.5 s and duration 0.2 s, writing begins at sample 22050 and covers
                // 8820 samples.
                val n = (t.duration * rate).toInt()
                val offset = (t.start * rate).toInt()
                // Phase advance per sample; 440 Hz gives about 0.0627 radians.
                val angularStep = 2.0 * PI * t.frequency / rate
                for (i in 0 until n) {
                    // Keeps writes inside the buffer.
                    if (offset + i >= count) break
                    val elapsed = i.toDouble() / rate
                    // Attack/decay envelope: decaying tones fall off exponentially, others fade in and out.
                    val env = if (t.decay) {
                        // Rises linearly over 15 ms, then falls exponentially to 0.0001 of full
                        // level at the tone's end; halfway through the fall the level is 0.01.
                        if (elapsed < 0.015) elapsed / 0.015
                        else Math.pow(0.0001, (elapsed - 0.015) / (t.duration - 0.015))
                    } else when {
                        // Fades in over 20 ms and out over the last 40 ms; coerceAtLeast stops the
                        // fade-out from going negative.
                        elapsed < 0.02 -> elapsed / 0.02
                        elapsed > t.duration - 0.04 -> ((t.duration - elapsed) / 0.04).coerceAtLeast(0.0)
                        else -> 1.0
                    }
                    // Phase is counted from the tone's own first sample, so every tone starts at
                    // zero phase.
                    val s = sin(i * angularStep) * env * t.volume * Short.MAX_VALUE
                    // Overlapping tones add up. Two tones at volume 0.7 peaking together reach
                    // about 45874, which is clipped to 32767 instead of wrapping around.
                    val mixed = samples[offset + i] + s
                    samples[offset + i] = mixed.coerceIn(Short.MIN_VALUE.toDouble(), Short.MAX_VALUE.toDouble()).toInt().toShort()
                }
            }
            // The buffer size is in bytes, two per 16-bit sample; MODE_STATIC plays only after the
            // whole buffer is written.
            val track = AudioTrack(
                stream, rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                samples.size * 2, AudioTrack.MODE_STATIC,
            )
            track.write(samples, 0, samples.size)
            track.play()
            // Defer teardown past playback so the tail is not clipped.
            Handler(Looper.getMainLooper()).postDelayed({
                runCatching { track.stop() }
                runCatching { track.release() }
                // Drop the mode a voice tone set once nothing else is playing.
                if (isVoice && toneGenerator == null && player == null) {
                    runCatching {
                        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).mode = AudioManager.MODE_NORMAL
                    }
                }
            }, (total * 1000).toLong() + 150)
        } catch (t: Throwable) { Log.w("CallAudio", "tone unavailable: $t") }
    }

    /**
     * Every step is wrapped separately, so one failure does not skip the rest, and the fields are
     * reset even if unregistering fails. A second call finds every field null and has nothing left
     * to undo.
     */
    @JvmStatic
    fun release() {
        // Unregister the watches before nulling the fields.
        val app = appContext
        screenOffReceiver?.let { r ->
            runCatching { if (app != null) app.unregisterReceiver(r) }
        }
        volumeObserver?.let { observer ->
            runCatching {
                app?.contentResolver?.unregisterContentObserver(observer)
            }
        }
        screenOffReceiver = null
        volumeObserver = null
        appContext = null
        ringVolume = -1
        musicVolume = -1
        // On Android O and later the stored request is abandoned; below O, focus is abandoned only
        // if focusHeld says it was taken.
        val am = audioManager
        if (am != null) {
            runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    focusRequest?.let { AudioCompat.abandonAudioFocusRequest(am, it) }
                } else if (focusHeld) {
                    @Suppress("DEPRECATION")
                    am.abandonAudioFocus(null)
                }
            }.onFailure { Log.w("CallAudio", "abandoning ring focus failed: $it") }
        }
        focusRequest = null
        focusHeld = false
        audioManager = null

        // The field is cleared before stopping, so the mode checks elsewhere treat playback as
        // finished even if stop throws.
        val p = player
        player = null
        runCatching {
            p?.stop()
            p?.release()
        }
        runCatching { vibrator?.cancel() }
        vibrator = null
    }

    // Drops speaker routing when the call ends; resets the mode only when no tone or ringtone plays.
    @JvmStatic
    fun endCall(context: Context) {
        // Cleared first, so a retry that is already running finds null and does nothing.
        requestedSpeaker = null
        // Cancels pending speaker retries. Setting `requestedSpeaker` to null above also makes any
        // retry already running do nothing.
        mainHandler.removeCallbacksAndMessages(null)
        // Routing is cleared on either API, but the mode drops to normal only when no tone
        // generator or player is active.
        runCatching {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                am.clearCommunicationDevice()
            } else {
                @Suppress("DEPRECATION") am.isSpeakerphoneOn = false
            }
            if (toneGenerator == null && player == null) {
                am.mode = AudioManager.MODE_NORMAL
            }
        }
    }

    // Routes to the requested output now and re-applies it a few times as the call settles.
    @JvmStatic
    fun setSpeaker(ctx: Context, speaker: Boolean) {
        // The delayed callbacks read `requestedSpeaker` when they run, so they apply the latest
        // request. After endCall they do nothing.
        requestedSpeaker = speaker
        // Applies the route at once, then drops any retries still pending from earlier calls, so
        // only the newest schedule remains.
        ctx.routeToSpeaker(speaker)
        mainHandler.removeCallbacksAndMessages(null)
        for (delay in longArrayOf(250L, 750L, 1500L, 3000L)) {
            // Retries run 250, 750, 1500 and 3000 ms after this call, each routing to whatever
            // requestedSpeaker holds at that moment.
            mainHandler.postDelayed({ requestedSpeaker?.let { ctx.routeToSpeaker(it) } }, delay)
        }
    }

    @JvmStatic
    fun stopTone() {
        // The field is cleared before stopping, so later mode checks see no generator even if stop
        // or release throws.
        val tone = toneGenerator ?: return
        toneGenerator = null
        runCatching {
            tone.stopTone()
            tone.release()
        }
    }

    /**
     * Requests ring focus once: return inside the inline runCatching leaves the whole function, so
     * repeat calls make no new request. The manager is stored so that release can abandon focus on
     * it.
     */
    @JvmStatic
    fun AudioManager.requestRingFocus() {
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusRequest != null) return
                AudioCompat.ensureFocusSupport()
                val request = AudioCompat.configureFocusRequest(
                    AudioCompat.newFocusRequestBuilder()
                        .setAudioAttributes(
                            AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build(),
                        ),
                ).build()
                // The request and manager are stored before requesting, so release still abandons
                // focus if the request call throws.
                focusRequest = request
                audioManager = this
                AudioCompat.requestAudioFocus(this, request)
            } else {
                // Below O, focusHeld guards against repeats and is set only after the request
                // returns without throwing.
                if (focusHeld) return
                @Suppress("DEPRECATION")
                requestAudioFocus(null, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                audioManager = this; focusHeld = true
            }
        }.onFailure { Log.w("CallAudio", "ring focus refused: $it") }
    }

    // Ringtone candidates in order: the channel's sound, the default ringtone, the bundled one.
    @JvmStatic
    fun collectRingtones(context: Context): ArrayList<Uri> {
        val list = ArrayList<Uri>(3)
        // The channel sound is read only on Android O and later; a null sound adds nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            runCatching {
                val channel = AudioCompat.findCallChannel(
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager,
                )
                addRingtone(context, list, channel?.sound)
            }.onFailure { Log.w("CallAudio", "channel sound unreadable: $it") }
        }
        runCatching {
            // addRingtone skips this if it equals the channel sound, so each URI appears once.
            addRingtone(context, list, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE))
        }.onFailure { Log.w("CallAudio", "default ringtone unreadable: $it") }
        // Bundled fallback ringtone, always last.
        list += Uri.parse(
            "android.resource://" + context.packageName + "/" + R.raw.ringtone,
        )
        // The list always holds at least the bundled entry, which is appended without the
        // duplicate check.
        return list
    }

    // Adds a ringtone once, resolving the system's default placeholders to the actual ringtone.
    @JvmStatic
    fun addRingtone(
        context: Context,
        list: ArrayList<Uri>,
        uri: Uri?,
    ) {
        // A null URI adds nothing.
        uri ?: return
        // All three default placeholders, including notification and alarm, resolve to the actual
        // ringtone, not to their own sound types; if that lookup fails or returns null, nothing is
        // added.
        val resolved = if (uri == Settings.System.DEFAULT_RINGTONE_URI ||
            uri == Settings.System.DEFAULT_NOTIFICATION_URI ||
            uri == Settings.System.DEFAULT_ALARM_ALERT_URI
        ) {
            runCatching { RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE) }
                .getOrNull() ?: return
        } else uri
        // Duplicates are detected with Uri equality, and the order of first insertion is kept.
        if (resolved !in list) list += resolved
    }

    /**
     * On Android S and later this asks VibratorManager for its default vibrator, and before that
     * it asks for the vibrator service; safe casts and the empty catch make failures return null
     * instead of throwing.
     */
    @JvmStatic
    fun findVibrator(context: Context): Vibrator? {
        var found: Vibrator? = null
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val manager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                if (manager != null) {
                    found = manager.defaultVibrator
                }
            } else {
                @Suppress("DEPRECATION")
                found = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
        } catch (_: Throwable) {
        }
        return found
    }

}
