/*
 * Performs one deferred action chosen by an integer kind, casting the stored target to the type
 * that kind expects and making one call on it. Kind and target are fixed at construction, so a
 * mismatched pair fails with ClassCastException only when run executes.
 */
package app.audio;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.B_2;
import androidx.lifecycle.j_2;
import androidx.lifecycle.s_2;

import base.EmptyCallback;

import com.cloudwebrtc.webrtc.record.FrameCapturer;
import com.google.firebase.messaging.FirebaseMessaging;

import common.EventSink;
import common.MethodChannel;
import common.MethodResult;

import embedding.QueuedTask;

import events.BusEvent;

import executors.TaskExecutor;

import java.util.ArrayDeque;
import java.util.Map;

import messaging.AutoInitListener;
import messaging.PrefsQueue;
import messaging.ServiceRequest;

import runtime.AutoInitState;
import runtime.LoaderInitTask;

import store.MessagingStore;

import work.WorkItem;

/** Runs one of several small callbacks on its target, picked by kind. */
public final class CallbackTask implements Runnable {
    public final int kind;
    public final Object target;

    public CallbackTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Builds kind 2 from the map entry; the BusEvent argument is not stored or used.
     */
    public CallbackTask(Map.Entry transportsTask, BusEvent forcedRebuild) {
        this(2, transportsTask);
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                MethodChannel bridge = (MethodChannel) target;
                // Any failure of the channel call is swallowed, so run never throws from this
                // case.
                try {
                    bridge.invokeMethod("hangupFromNotification", null, null);
                } catch (Throwable throwable) {
                    // ignore
                }
                return;
            case 4:
                FrameCapturer.a((FrameCapturer) target);
                return;
            case 5:
                ((MethodResult) target).notImplemented();
                return;
            case 6:
                ((EventSink) target).endOfStream();
                return;
            case 7:
                io.flutter.plugin.platform.j_2 controller = (io.flutter.plugin.platform.j_2) target;
                controller.c(false);
                return;
            case 9:
                ServiceRequest request = (ServiceRequest) target;
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + request.intent.getAction() + " finishing.");
                // Completes the pending request with a null result after logging the intent's
                // action.
                request.completion.setResult(null);
                return;
            case 10:
                ((EmptyCallback) target).getClass();
                return;
            case 1:
                ((LoaderInitTask) target).loader.jni.prefetchDefaultFontManager();
                return;
            case 2:
                // Calls k on the messaging object only while the auto-init state taken from the
                // entry key reports enabled.
                AutoInitState autoInit = ((AutoInitListener) ((Map.Entry) target).getKey()).state;
                if (autoInit.isEnabled()) {
                    MessagingStore messagingStore = FirebaseMessaging.l;
                    ((FirebaseMessaging) autoInit.messaging).k();
                }
                return;
            case 3:
                B_2 owner = (B_2) target;
                int resumed = owner.g;
                s_2 registry = owner.k;
                // ON_PAUSE is dispatched when g is zero, and h records that; ON_STOP follows only
                // when f is also zero and h is set, after which i is set.
                if (resumed == 0) {
                    owner.h = true;
                    registry.e(j_2.ON_PAUSE);
                }
                if (owner.f == 0 && owner.h) {
                    registry.e(j_2.ON_STOP);
                    owner.i = true;
                }
                return;
            case 8:
                PrefsQueue queue = (PrefsQueue) target;
                // Locks the deque while serializing, so code that also locks it cannot change it
                // midway through the write.
                synchronized ((ArrayDeque) queue.entries) {
                    SharedPreferences.Editor editor = ((SharedPreferences) queue.prefs).edit();
                    String key = (String) queue.key;
                    StringBuilder builder = new StringBuilder();
                    // Serialize the queue as entries each followed by the separator
                    for (String entry : (ArrayDeque<String>) queue.entries) {
                        builder.append(entry);
                        builder.append((String) queue.separator);
                    }
                    // commit writes synchronously; entries a and b with separator s store "asbs",
                    // and an empty queue stores an empty string.
                    editor.putString(key, builder.toString()).commit();
                    return;
                }
            default:
                // Kinds outside 0 to 10, negative ones included, land here; getClass throws on a
                // null item before a kind-14 QueuedTask wrapping the item goes to the item's
                // executor.
                WorkItem item = (WorkItem) target;
                item.getClass();
                QueuedTask task = new QueuedTask(14, item);
                ((TaskExecutor) item.executor).execute(task);
                return;
        }
    }
}
