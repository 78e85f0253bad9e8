/* Stand-in for the Flutter engine host, which no registry here serves: just what this app calls. */
package base;

import runtime.EngineLoader;

public final class Injector {
    private static final Injector INSTANCE = new Injector();

    public final EngineLoader loader = new EngineLoader();

    public static Injector instance() {
        return INSTANCE;
    }
}
