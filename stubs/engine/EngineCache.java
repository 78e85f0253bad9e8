/* Stand-in for the Flutter engine host, which no registry here serves: just what this app calls. */
package engine;

import java.util.HashMap;
import java.util.Map;

public final class EngineCache {
    public static EngineCache instance;

    public final Map<String, FlutterEngine> engines = new HashMap<>();
}
