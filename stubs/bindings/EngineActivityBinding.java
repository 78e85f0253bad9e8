/* Stand-in for the Flutter engine host, which no registry here serves: just what this app calls. */
package bindings;

import activities.ActivityPluginBinding;

import android.app.Activity;

public final class EngineActivityBinding implements ActivityPluginBinding {
    public final Activity activity;

    public EngineActivityBinding(Activity activity) {
        this.activity = activity;
    }
}
