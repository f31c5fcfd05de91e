/*
 * Counts named events in SharedPreferences files, with one file per identifier plus a default
 * file, and reports events for a kernel name. The file for each identifier is opened once and
 * cached in prefsCache. incrementCount and the count check in reportEvent both hold the
 * IdMarkerStore class lock, so a count is never read halfway through an increment. reportEvent
 * first requires a feedback manager for kernelName, and it accepts only event ids 1 to 17.
 */
package app.feedback.util;

import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.profile.ProfileInstallerCallback;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public abstract class IdMarkerStore {
    public static SharedPreferences defaultPrefs;
    public static final ConcurrentHashMap prefsCache = new ConcurrentHashMap();

    /**
     * A null or empty identifier uses the shared "feedback_id_marker_" file; any other identifier
     * gets a file whose name ends with that identifier.
     */
    public static SharedPreferences getPrefs(String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            if (defaultPrefs == null) {
                defaultPrefs = FeedbackUtils.appContext.getSharedPreferences("feedback_id_marker_", 0);
            }
            return defaultPrefs;
        }
        ConcurrentHashMap concurrentHashMap = prefsCache;
        if (concurrentHashMap.containsKey(identifier)) {
            return (SharedPreferences) concurrentHashMap.get(identifier);
        }
        SharedPreferences scopedPrefs = FeedbackUtils.appContext.getSharedPreferences("feedback_id_marker_" + identifier, 0);
        concurrentHashMap.put(identifier, scopedPrefs);
        return scopedPrefs;
    }

    /**
     * Read, modify and write happen under the class lock, and commit writes synchronously.
     * Example: an absent event is set to 1, and a stored 3 becomes 4.
     */
    public static synchronized void incrementCount(String identifier, String eventName) {
        int count;
        if (getPrefs(identifier).contains(eventName)) {
            count = getPrefs(identifier).getInt(eventName, 0);
            getPrefs(identifier).edit().putInt(eventName, count + 1).commit();
        } else {
            getPrefs(identifier).edit().putInt(eventName, 1).commit();
        }
    }

    public static void reportEvent(String kernelName, String eventName, int eventId, int eventValue) {
        ArrayList baseParams = new ArrayList();
        ArrayList extraParams = new ArrayList();
        new ArrayList();
        // Throws a RuntimeException here, before any other work, when no manager is registered for
        // kernelName.
        FeedbackUtils.touchManager(kernelName);
        System.currentTimeMillis();
        baseParams.add(new ProfileInstallerCallback(13));
        baseParams.add(new ProfileInstallerCallback(13));
        Settings.Secure.getString(FeedbackUtils.appContext.getContentResolver(), "android_id");
        baseParams.add(new ProfileInstallerCallback(13));
        String.valueOf(Build.VERSION.SDK_INT);
        baseParams.add(new ProfileInstallerCallback(13));
        baseParams.add(new ProfileInstallerCallback(13));
        Build.BRAND.toUpperCase();
        Build.MODEL.toUpperCase();
        baseParams.add(new ProfileInstallerCallback(13));
        FeedbackUtils.appContext.getPackageName();
        baseParams.add(new ProfileInstallerCallback(13));
        baseParams.add(new ProfileInstallerCallback(13));
        // Ids 1 to 17 fall through to the same handling; any other id reaches throw null, which
        // throws a NullPointerException.
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                extraParams.add(new ProfileInstallerCallback(14));
                String.valueOf(eventValue);
                extraParams.add(new ProfileInstallerCallback(14));
                // Same lock as the static synchronized incrementCount, so this read does not
                // overlap an increment.
                synchronized (IdMarkerStore.class) {
                    // Zero or an absent count for eventName means the event has never been counted
                    // for this kernel, and the manager check runs again.
                    if (getPrefs(kernelName).getInt(eventName, 0) <= 0) {
                        FeedbackUtils.touchManager(kernelName);
                    }
                }
                extraParams.add(new ProfileInstallerCallback(14));
                return;
            default:
                throw null;
        }
    }
}
