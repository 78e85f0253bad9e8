/* Stand-in for the Flutter engine host, which no registry here serves: just what this app calls. */
package plugins;

import common.BinaryMessenger;

public final class FlutterPluginBinding {
    public final BinaryMessenger binaryMessenger;

    public FlutterPluginBinding(BinaryMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }
}
