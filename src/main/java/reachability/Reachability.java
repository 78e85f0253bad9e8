package reachability;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

public final class Reachability {
    /** The reachability setting that the Dart side keeps in its shared preferences; "on" when unset. */
    public static String mode(Context context) {
        return context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .getString("flutter.reachability", "on");
    }

    /** Starts the reachability service in the foreground, open for millis. */
    public static void openWindow(Context context, long millis, String action) {
        Intent intent = new Intent(context, ReachabilityService.class)
            .setAction(action)
            .putExtra(ReachabilityService.EXTRA_WINDOW, millis);
        ContextCompat.startForegroundService(context, intent);
    }
}
