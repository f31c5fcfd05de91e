package app.store;

import android.content.Context;
import android.content.SharedPreferences;

/** The monitor's shared preferences (e.g. the time of the last successful send), one per process. */
public final class PreferenceStore {
    public static PreferenceStore instance;
    public final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences("metric_reporter", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }
}
