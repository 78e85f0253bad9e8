/*
 * Exposes a keep-screen-on toggle to Dart. Attaching to an engine registers the API and creates
 * the holder, the activity callbacks fill and clear that holder, and setKeepScreenOn changes the
 * window flag on whatever activity the holder currently contains. If an activity attaches before
 * the engine does, the holder is still null and the activity is not recorded.
 */
package app.screenlock;

import android.view.WindowManager;

import activities.ActivityAware;
import activities.ActivityPluginBinding;

import base.NoActivityException;

import bindings.EngineActivityBinding;

import embedding.HostActivity;

import messages.ApiRegistrar;
import messages.KeepScreenOnApi;
import messages.ToggleMessage;

import plugins.FlutterPlugin;
import plugins.FlutterPluginBinding;

import shared.ValueHolder;

public final class KeepScreenOnPlugin implements FlutterPlugin, KeepScreenOnApi, ActivityAware {
    public ValueHolder state;

    /**
     * Throws NoActivityException when no activity is held, and fails with NullPointerException if
     * called before engine attachment has created the holder.
     */
    public final void setKeepScreenOn(ToggleMessage call) throws NoActivityException {
        HostActivity activity = (HostActivity) state.value;
        if (activity == null) {
            throw new NoActivityException();
        } else {
            // Reads the flag first, so the window is changed only when the requested state differs
            // from the current one.
            boolean screenKeptOn = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
            if (call.enable) {
                if (!screenKeptOn) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            } else if (screenKeptOn) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        if (state != null) {
            state.value = ((EngineActivityBinding) binding).activity;
        }

    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        ApiRegistrar.setUp(KeepScreenOnApi.Companion, flutterPluginBinding.binaryMessenger, this);
        this.state = new ValueHolder();
    }

    @Override
    public void onDetachedFromActivity() {
        if (state != null) {
            state.value = null;
        }

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        this.onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        this.onAttachedToActivity(binding);
    }

}
