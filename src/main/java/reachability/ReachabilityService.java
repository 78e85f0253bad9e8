package reachability;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import app.audio.EngineHolder;
import app.audio.PlatformUtils;

/**
 * Keeps the app reachable while a window is open: the engine's Dart side runs the signal poll.
 * A wake during an open window extends it; the service stops itself when the window ends.
 */
public final class ReachabilityService extends Service {
    static final String EXTRA_WINDOW = "window";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable windowEnd = this::stopSelf;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The status channel, "ipsignal_status_v1", exists from Android 8 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(PlatformUtils.createStatusChannel());
        }
        ServiceCompat.startForeground(this, 1,
            new NotificationCompat.Builder(this, "ipsignal_status_v1")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("Reachable")
                .setOngoing(true)
                .build(),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        EngineHolder.INSTANCE.getOrCreateEngine(this);
        handler.removeCallbacks(windowEnd);
        handler.postDelayed(windowEnd, intent.getLongExtra(EXTRA_WINDOW, 0L));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(windowEnd);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
