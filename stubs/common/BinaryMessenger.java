/* Stand-in for the Flutter engine host, which no registry here serves: just what this app calls. */
package common;

import java.util.LinkedHashMap;
import java.util.Map;

/** Routes messages in-process by channel name; messages and replies are plain objects. */
public final class BinaryMessenger {
    public interface MessageHandler {
        void onMessage(Object message, Reply reply);
    }

    public interface Reply {
        void reply(Object reply);
    }

    public final Map<String, MessageHandler> handlers = new LinkedHashMap<>();

    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** How the Dart side calls the app: a channel with no handler replies null. */
    public void send(String channel, Object message, Reply reply) {
        MessageHandler handler = handlers.get(channel);
        Reply target = reply != null ? reply : ignored -> { };
        if (handler == null) {
            target.reply(null);
        } else {
            handler.onMessage(message, target);
        }
    }
}
