/* Stand-in for the Flutter engine host, which no registry here serves: just what this app calls. */
package common;

import java.util.Arrays;
import java.util.Collections;

/** Replies [value] after success, [code, message, details] after error, null after notImplemented. */
public final class MethodChannel {
    public static final class MethodCall {
        public final String method;
        public final Object arguments;

        public MethodCall(String method, Object arguments) {
            this.method = method;
            this.arguments = arguments;
        }
    }

    public interface Result {
        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        // Unlike Flutter, which decodes the message with a codec and turns a handler's
        // RuntimeException into an error reply, this stub casts the message to MethodCall and lets
        // exceptions propagate.
        messenger.setMessageHandler(name, handler == null ? null
            : (message, reply) -> handler.onMethodCall((MethodCall) message, new Result() {
                @Override
                public void success(Object result) {
                    reply.reply(Collections.singletonList(result));
                }

                @Override
                public void error(String code, String message, Object details) {
                    reply.reply(Arrays.asList(code, message, details));
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            }));
    }
}
