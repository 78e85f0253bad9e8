/* Stand-in for the Flutter engine host, which no registry here serves: just what this app calls. */
package dart;

import common.BinaryMessenger;

import java.util.List;

/** There is no Dart VM here: the executor only records the entrypoint it is asked to run. */
public final class DartExecutor {
    public final BinaryMessenger binaryMessenger = new BinaryMessenger();
    public DartEntrypoint entrypoint;

    public void executeDartEntrypoint(DartEntrypoint entrypoint, List<String> args) {
        this.entrypoint = entrypoint;
    }
}
