package messages;

import base.NoActivityException;

/** The keep-screen-on plugin's API, which ApiRegistrar serves to the Dart side. */
public interface KeepScreenOnApi {
    Companion Companion = new Companion();

    void setKeepScreenOn(ToggleMessage call) throws NoActivityException;

    final class Companion {
        /** The channel of setKeepScreenOn. */
        public final String channel = "messages.KeepScreenOnApi.setKeepScreenOn";
    }
}
