/* Stand-in for the push receiver's base class, which no served library holds: it does nothing with what it is handed. */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
