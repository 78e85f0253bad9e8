package base;

/** Thrown by a plugin call that needs an activity while none is attached. */
public final class NoActivityException extends Exception {
    public NoActivityException() {
        super("no activity is attached");
    }
}
