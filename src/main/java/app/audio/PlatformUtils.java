/*
 * Holds stateless static helpers, each making a single platform call with fixed arguments.
 */
package app.audio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.StrictMode;
import android.view.View;

import embedding.HostView;

import java.util.Locale;

public abstract class PlatformUtils {
    public static void enableUnbufferedIoCheck(StrictMode.ThreadPolicy.Builder builder) {
        builder.detectUnbufferedIo();
    }

    public static Locale.LanguageRange languageRange(String tag) {
        // Throws IllegalArgumentException for a malformed range tag, because Locale.LanguageRange
        // rejects invalid syntax.
        return new Locale.LanguageRange(tag);
    }

    public static void noOp() {
    }

    public static NotificationChannel createStatusChannel() {
        // Status channel at minimum importance.
        return new NotificationChannel("ipsignal_status_v1", "Reachable", NotificationManager.IMPORTANCE_MIN);

    }

    public static void setAutofillImportant(HostView view) {
        // Marks the view as important for autofill so the autofill service considers it.
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }
}
