package net.cynoto.app;

import android.content.Context;

import app.audio.EngineHolder;
import app.screenlock.KeepScreenOnPlugin;

import embedding.HostActivity;

import engine.FlutterEngine;

/** The launcher activity: hosts the app's cached engine and registers the app's plugin on it. */
public final class MainActivity extends HostActivity {
    @Override
    public FlutterEngine provideFlutterEngine(Context context) {
        return EngineHolder.INSTANCE.getOrCreateEngine(context);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine engine) {
        engine.plugins.add(new KeepScreenOnPlugin());
    }
}
