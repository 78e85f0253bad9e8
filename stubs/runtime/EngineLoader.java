/* Stand-in for the Flutter engine host, which no registry here serves: just what this app calls. */
package runtime;

import android.content.Context;

public final class EngineLoader {
    public boolean initialized;
    public BundleInfo bundleInfo;

    public static final class BundleInfo {
        public final String assetsPath;

        BundleInfo(String assetsPath) {
            this.assetsPath = assetsPath;
        }
    }

    public void initialize(Context context) {
        if (!initialized) {
            bundleInfo = new BundleInfo("flutter_assets");
            initialized = true;
        }
    }
}
