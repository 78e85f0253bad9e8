/*
 * Passes a device to AudioManager.setCommunicationDevice and returns whether it was accepted; it
 * is for Android 12 and later only.
 */
package platform;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/** Communication device routing, Android 12 and later. */
public final class CommunicationCompat {
    public static boolean setCommunicationDevice(AudioManager audioManager, AudioDeviceInfo device) {
        return audioManager.setCommunicationDevice(device);
    }
}
