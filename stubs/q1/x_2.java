/* Stand-in for the push library's message, which no registry here serves: built from a push intent's extras. */
package q1;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import java.util.Map;

public final class x_2 {
    private final Bundle extras;

    public x_2(Bundle extras) {
        this.extras = extras;
    }

    /** The message's data: the extras that are not the push library's own keys. */
    public Map<String, String> a() {
        ArrayMap<String, String> data = new ArrayMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The priority the message was sent with: 1 high, 2 normal, 0 unknown. */
    public int d() {
        String priority = extras.getString("google.original_priority");
        if (priority == null) {
            priority = extras.getString("google.priority");
        }
        if ("high".equals(priority)) return 1;
        if ("normal".equals(priority)) return 2;
        return 0;
    }
}
