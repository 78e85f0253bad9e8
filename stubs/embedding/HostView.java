/* Stand-in for the Flutter engine host, which no registry here serves: just what this app calls. */
package embedding;

import android.content.Context;
import android.view.View;

/** Where the engine would render; there is no renderer here. */
public class HostView extends View {
    public HostView(Context context) {
        super(context);
    }
}
