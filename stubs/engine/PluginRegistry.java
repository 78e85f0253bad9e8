/* Stand-in for the Flutter engine host, which no registry here serves: just what this app calls. */
package engine;

import android.app.Activity;

import activities.ActivityAware;

import bindings.EngineActivityBinding;

import common.BinaryMessenger;

import java.util.LinkedHashMap;
import java.util.Map;

import plugins.FlutterPlugin;
import plugins.FlutterPluginBinding;

/** Attaches each plugin class once, and hands the attached activity to ActivityAware plugins. */
public final class PluginRegistry {
    private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final BinaryMessenger messenger;
    private boolean changingConfigurations;

    PluginRegistry(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    /**
     * Flutter's registry also hands an already attached activity to an ActivityAware plugin added
     * later; this stub only calls onAttachedToEngine, so such plugins must be added before
     * attachToActivity.
     */
    public void add(FlutterPlugin plugin) {
        if (plugins.putIfAbsent(plugin.getClass(), plugin) == null) {
            plugin.onAttachedToEngine(new FlutterPluginBinding(messenger));
        }
    }

    public void attachToActivity(Activity activity) {
        EngineActivityBinding binding = new EngineActivityBinding(activity);
        for (FlutterPlugin plugin : plugins.values()) {
            if (!(plugin instanceof ActivityAware)) continue;
            if (changingConfigurations) {
                ((ActivityAware) plugin).onReattachedToActivityForConfigChanges(binding);
            } else {
                ((ActivityAware) plugin).onAttachedToActivity(binding);
            }
        }
        changingConfigurations = false;
    }

    public void detachFromActivity(boolean forConfigChanges) {
        changingConfigurations = forConfigChanges;
        for (FlutterPlugin plugin : plugins.values()) {
            if (!(plugin instanceof ActivityAware)) continue;
            if (forConfigChanges) {
                ((ActivityAware) plugin).onDetachedFromActivityForConfigChanges();
            } else {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
    }
}
