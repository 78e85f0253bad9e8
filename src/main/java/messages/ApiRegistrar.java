package messages;

import common.BinaryMessenger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ApiRegistrar {
    /**
     * The message is the list of the call's arguments, [ToggleMessage]. The reply is [null] when
     * done, or [the exception's simple class name, its message, null] when the call throws.
     */
    public static void setUp(KeepScreenOnApi.Companion companion, BinaryMessenger messenger, KeepScreenOnApi api) {
        messenger.setMessageHandler(companion.channel, (message, reply) -> {
            List<?> args = (List<?>) message;
            try {
                api.setKeepScreenOn((ToggleMessage) args.get(0));
                reply.reply(Collections.singletonList(null));
            } catch (Throwable error) {
                reply.reply(Arrays.asList(error.getClass().getSimpleName(), error.getMessage(), null));
            }
        });
    }
}
