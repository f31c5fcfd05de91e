package app.api;

import android.content.Context;
import android.content.SharedPreferences;

import app.booster.BoosterManager;

/**
 * The signed-in user's state: user id and token saved in the "settings" preferences by login, and
 * the session id the server handed out for the token.
 */
public final class AppContext {
    private static volatile String sessionId = "";

    private AppContext() {
    }

    public static SharedPreferences getPrefs() {
        return BoosterManager.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static String getUid() {
        return getPrefs().getString("userId", "");
    }

    public static String getAuthToken() {
        return getPrefs().getString("token", "");
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String id) {
        sessionId = id == null ? "" : id;
    }

    /** The e-mail a user entry of config.json carries when BoosterConfig sets none. */
    public static String getEmail() {
        return getUid() + "@" + BoosterManager.appId;
    }
}
