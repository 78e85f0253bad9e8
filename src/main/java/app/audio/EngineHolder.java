package app.audio;

import android.content.Context;

import base.Injector;

import channels.CallChannel;

import common.MethodChannel;

import dart.DartEntrypoint;
import dart.DartExecutor;

import engine.EngineCache;
import engine.FlutterEngine;

import runtime.EngineLoader;

public final class EngineHolder {
    public static final EngineHolder INSTANCE = new EngineHolder();

    /**
     * Synchronized so concurrent callers share one engine cached under "cynoto_main_engine".
     * Later calls return that engine whatever context they pass.
     */
    public synchronized FlutterEngine getOrCreateEngine(Context context) {
        if (EngineCache.instance == null) {
            EngineCache.instance = new EngineCache(0);
        }
        EngineCache cache = EngineCache.instance;

        FlutterEngine existing = (FlutterEngine) cache.engines.get("cynoto_main_engine");
        if (existing != null) {
            return existing;
        }
        FlutterEngine engine = new FlutterEngine(context.getApplicationContext(), null);
        Context appContext = context.getApplicationContext();
        // Both channels get their handlers before the Dart entrypoint runs, so the handlers are in
        // place when Dart code starts.
        MethodChannel callChannel = new MethodChannel(engine.dartExecutor.binaryMessenger, "net.cynoto.app/calls");
        // Kept in a static field so other code can reach the calls channel.
        CallChannel.channel = callChannel;
        callChannel.setMethodCallHandler(new CallMethodHandler(appContext, 0));

        Context appContext2 = context.getApplicationContext();
        MethodChannel fileChannel = new MethodChannel(engine.dartExecutor.binaryMessenger, "net.cynoto.app/files");
        fileChannel.setMethodCallHandler(new CallMethodHandler(appContext2, 1));
        DartExecutor dart = engine.dartExecutor;
        EngineLoader entrypoints = (EngineLoader) Injector.instance().loader;
        // If the loader is not initialized, this throws and nothing is cached.
        if (!entrypoints.initialized) {
            throw new AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.");
        }
        DartEntrypoint executeFlutterEntrypoint = new DartEntrypoint((String) entrypoints.bundleInfo.assetsPath, "main");
        dart.executeDartEntrypoint(executeFlutterEntrypoint, null);
        if (EngineCache.instance == null) {
            EngineCache.instance = new EngineCache(0);
        }
        // The cache is fetched again before the new engine is stored.
        cache = EngineCache.instance;
        cache.engines.put("cynoto_main_engine", engine);
        return engine;
    }
}
