/* Stand-in for the Flutter engine host, which no registry here serves: just what this app calls. */
package dart;

public final class DartEntrypoint {
    public final String assetsPath;
    public final String function;

    public DartEntrypoint(String assetsPath, String function) {
        this.assetsPath = assetsPath;
        this.function = function;
    }
}
