package channels;

import common.MethodChannel;

/** Holds the calls channel, "net.cynoto.app/calls", once EngineHolder has made it. */
public final class CallChannel {
    public static MethodChannel channel;
}
