/*
 * Carries one nullable Boolean saying whether the screen should stay on.
 */
package messages;

/** The argument of KeepScreenOnApi.setKeepScreenOn. */
public final class ToggleMessage {
    public final Boolean enable;

    public ToggleMessage(Boolean enable) {
        this.enable = enable;
    }
}
