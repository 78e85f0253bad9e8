/*
 * Logs an error under the tag, with the throwable appended to the message and its stack trace
 * attached.
 */
package logging;

import android.util.Log;

public final class Diagnostics {
    public static void logError(String message, String tag, Throwable throwable) {
        Log.e(tag, message + throwable, throwable);
    }
}
