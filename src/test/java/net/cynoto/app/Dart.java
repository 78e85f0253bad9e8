package net.cynoto.app;

import common.MethodChannel;

import engine.EngineCache;
import engine.FlutterEngine;

/** Stands for the Dart side: sends through the cached engine's messenger and returns the reply. */
final class Dart {
    static FlutterEngine engine() {
        return EngineCache.instance.engines.get("cynoto_main_engine");
    }

    static Object send(String channel, Object message) {
        Object[] reply = {"no reply"};
        engine().dartExecutor.binaryMessenger.send(channel, message, answer -> reply[0] = answer);
        return reply[0];
    }

    static Object call(String channel, String method, Object arguments) {
        return send(channel, new MethodChannel.MethodCall(method, arguments));
    }
}
