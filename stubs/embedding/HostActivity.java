/* Stand-in for the Flutter engine host, which no registry here serves: just what this app calls. */
package embedding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import engine.FlutterEngine;

public class HostActivity extends Activity {
    private FlutterEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = provideFlutterEngine(this);
        configureFlutterEngine(engine);
        engine.plugins.attachToActivity(this);
        setContentView(new HostView(this));
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        // Flutter's FlutterActivity returns null here by default; this stub always makes a new
        // engine.
        return new FlutterEngine(context, null);
    }

    public void configureFlutterEngine(FlutterEngine engine) {
    }

    @Override
    protected void onDestroy() {
        engine.plugins.detachFromActivity(isChangingConfigurations());
        super.onDestroy();
    }
}
