/*
 * Provides one process-wide engine and creates it on first use. Creation registers two method
 * channels with handlers built on the application context, runs the Dart main entrypoint, and
 * caches the engine so that later calls reuse it.
 */
package app.audio;

import android.content.Context;

import base.Injector;

import channels.CallChannel;

import common.MethodChannel;

import dart.DartEntrypoint;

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
            EngineCache.instance = new EngineCache();
        }
        EngineCache cache = EngineCache.instance;

        FlutterEngine existing = cache.engines.get("cynoto_main_engine");
        if (existing != null) {
            return existing;
        }
        FlutterEngine engine = new FlutterEngine(context.getApplicationContext(), null);
        Context appContext = context.getApplicationContext();
        MethodChannel callChannel = new MethodChannel(engine.dartExecutor.binaryMessenger, "net.cynoto.app/calls");
        // The call channel is also stored in the static CallChannel.channel, and both channels are
        // registered before the entrypoint runs.
        CallChannel.channel = callChannel;
        callChannel.setMethodCallHandler(new CallMethodHandler(appContext, 0));

        MethodChannel fileChannel = new MethodChannel(engine.dartExecutor.binaryMessenger, "net.cynoto.app/files");
        fileChannel.setMethodCallHandler(new CallMethodHandler(appContext, 1));
        EngineLoader loader = Injector.instance().loader;
        // If the loader is not yet initialized, this throws after the channels were registered and
        // before the engine is cached, so the next call builds a fresh engine.
        if (!loader.initialized) {
            throw new AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.");
        }
        DartEntrypoint entrypoint = new DartEntrypoint(loader.bundleInfo.assetsPath, "main");
        engine.dartExecutor.executeDartEntrypoint(entrypoint, null);
        if (EngineCache.instance == null) {
            EngineCache.instance = new EngineCache();
        }
        cache = EngineCache.instance;
        cache.engines.put("cynoto_main_engine", engine);
        return engine;
    }
}
