/* Stand-in for the Flutter engine host, which no registry here serves: just what this app calls. */
package engine;

import android.content.Context;

import base.Injector;

import dart.DartExecutor;

public final class FlutterEngine {
    public final DartExecutor dartExecutor = new DartExecutor();
    public final PluginRegistry plugins = new PluginRegistry(dartExecutor.binaryMessenger);

    public FlutterEngine(Context context, String[] dartVmArgs) {
        Injector.instance().loader.initialize(context);
    }
}
