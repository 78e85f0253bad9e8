/* Stand-in for the Flutter engine host, which no registry here serves: just what this app calls. */
package plugins;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);
}
