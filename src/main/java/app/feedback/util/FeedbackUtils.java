/*
 * Static helpers for the feedback code: JSON parsing with Gson, hex encoding, app version lookup
 * with caching, random ids, server URL rewriting, parsing of a small command language into a
 * ClientCommand, and dumping system properties to a file. Many helpers read from appContext, which
 * must be assigned before getConfigEntry, the version getters or IdMarkerStore are used.
 * getOrCreateId and touchManager go through KeyedExecutor.requireFeedbackManager, so they throw
 * until a manager is registered for the given name. The version getters cache their results in
 * static fields that later calls reuse.
 */
package app.feedback.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import app.feedback.SetupListener;
import app.feedback.model.ClientCommand;
import app.feedback.model.TimeRange;
import app.prefs.SharedPrefsCache;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

public abstract class FeedbackUtils {
    /**
     * Shared application context; nothing here assigns it, so calls that read it throw
     * NullPointerException until it is set.
     */
    public static Context appContext;
    public static final Gson gson = new Gson();
    /**
     * -1 marks "not yet read"; getVersionCode replaces it after the first successful package
     * lookup.
     */
    public static int cachedVersionCode = -1;
    /**
     * An empty string marks "not yet read", so a null or empty versionName is looked up again on
     * every call.
     */
    public static String cachedVersionName = "";
    /**
     * Offset and range for getOrCreateId; a random int's magnitude never reaches it, so the modulo
     * leaves the int unchanged.
     */
    public static final long idModulus = 1599511627775L;

    /**
     * Swallows and prints any exception thrown by add, so callers never see a failed insert.
     */
    public static void addSafely(Object item, ArrayList target) {
        try {
            target.add(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowercase, two digits per byte, no separators; a null array gives "".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // Adding 256 forces a three-digit hex string whose leading '1' is dropped, which
                // pads small bytes: 0x0A gives 266, then "10a", then "0a".
                result.append(Integer.toString((b & 255) + 256, 16).substring(1));
            }
        }
        return result.toString();
    }

    /**
     * Returns null instead of throwing when the JSON does not match clazz.
     */
    public static Object fromJson(Class clazz, String json) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Looks key up in the map stored as JSON under the force-time preference; returns null when
     * nothing is stored, the JSON does not parse, or the key is absent.
     */
    public static TimeRange getConfigEntry(String key) {
        String json = SharedPrefsCache.getDefaultInstance(appContext).getForceTimeMap();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Map map = null;
        try {
            // MapTypeToken supplies the generic type Map<String, TimeRange>, so the values come
            // out as TimeRange rather than as Gson's default map objects.
            map = (Map) new Gson().fromJson(json, new MapTypeToken().getType());
        } catch (Exception e) {
            // unreadable map: treated as absent
        }
        if (map != null && map.containsKey(key)) {
            return (TimeRange) map.get(key);
        }
        return null;
    }

    /**
     * Returns the uid stored on the manager's plugin when it is set; otherwise builds a random one
     * and returns it without storing it, so each call with an empty uid gives a new value.
     */
    public static String getOrCreateId(String kernelName) {
        SetupListener config = (SetupListener) KeyedExecutor.forKey(kernelName).requireFeedbackManager();
        String id = config.plugin.uid;
        if (TextUtils.isEmpty(id)) {
            boolean belowModulus;
            StringBuilder sb = new StringBuilder();
            long next = new Random().nextInt();
            // The int is smaller in magnitude than idModulus, so the modulo keeps it as it is and
            // temp falls between idModulus minus 2^31 and idModulus plus 2^31. Example: next = 7
            // gives temp 1599511627782.
            long temp = (next % idModulus) + idModulus;
            if (temp < idModulus) {
                belowModulus = true;
            } else {
                belowModulus = false;
            }
            // A negative draw leaves temp under idModulus, so idModulus is added again. Example:
            // next = -5 gives temp 1599511627770, and the id becomes "3199023255545".
            if (belowModulus) {
                id = sb.append(temp + idModulus).append("").toString();
                return id;
            } else {
                id = sb.append(temp).append("").toString();
                return id;
            }
        }
        return id;
    }

    /**
     * On a failed lookup it returns "1" and leaves the cache at -1, so the next call tries again.
     */
    public static String getVersionCode() {
        if (cachedVersionCode != -1) {
            return "" + cachedVersionCode;
        }
        int code = 1;
        String pkg = appContext.getPackageName();
        try {
            PackageInfo pkgInfo = appContext.getPackageManager().getPackageInfo(pkg, 0);
            int code2 = pkgInfo.versionCode;
            cachedVersionCode = code2;
            code = code2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "" + code;
    }

    /**
     * On a failed lookup it returns the cached value unchanged, which is "" on a first failure.
     */
    public static String getVersionName() {
        String name;
        if (TextUtils.isEmpty(cachedVersionName)) {
            try {
                String pkg = appContext.getPackageName();
                PackageInfo pkgInfo = appContext.getPackageManager().getPackageInfo(pkg, 0);
                name = pkgInfo.versionName;
                cachedVersionName = name;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedVersionName;
    }

    /**
     * Points a feedback server URL at the server the "feedback.server" system property names (for
     * example http://127.0.0.1:8080), keeping its path and query; unchanged when it is unset.
     */
    public static String endpoint(String url) {
        String server = System.getProperty("feedback.server");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        // indexOf("//") + 2 skips the scheme separator, and the next '/' starts the path, which is
        // kept with the query. The url must contain a '/' after the host; otherwise indexOf gives
        // -1 and substring throws.
        return server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    /**
     * Used only as a check: it throws a RuntimeException when no feedback manager is set for
     * kernelName, and the result is discarded.
     */
    public static void touchManager(String kernelName) {
        KeyedExecutor.forKey(kernelName).requireFeedbackManager();
    }

    // Parses "feedback -option value ..." clauses separated by '|'
    public static ClientCommand parseConfig(String config) {
        // Null, empty or whitespace-only input returns null. Example: "feedback -prefix a,b
        // -begintime 100 | feedback -endtime 200" gives prefixes [a, b], beginTime 100 and endTime
        // 200.
        if (!TextUtils.isEmpty(config) && !config.trim().isEmpty()) {
            ClientCommand command = new ClientCommand();
            String[] clauses = config.trim().split("\\|");
            for (String clause : clauses) {
                // Splitting on single spaces gives empty tokens where spaces repeat; the isEmpty
                // check skips them.
                String[] tokens = clause.trim().split(" ");
                String keyword = "";
                String option = "";
                for (String token : tokens) {
                    if (!TextUtils.isEmpty(token.trim())) {
                        // The first real token of every clause must be "feedback", in any letter
                        // case; any other first token makes the whole parse return null.
                        if (keyword.isEmpty()) {
                            if (!"feedback".equalsIgnoreCase(token.trim())) {
                                return null;
                            }
                            option = "";
                            keyword = "feedback";
                        } else if ("feedback".equals(keyword) && TextUtils.isEmpty(option)) {
                            if (!token.trim().startsWith("-")) {
                                return null;
                            }
                            option = token.trim();
                        } else {
                            if ("-suffix".equals(option)) {
                                // A later clause with the same option overwrites the earlier list
                                // instead of adding to it.
                                command.suffixes = Arrays.asList(token.trim().split(","));
                            } else if ("-prefix".equals(option)) {
                                command.prefixes = Arrays.asList(token.trim().split(","));
                            } else if ("-begintime".equals(option)) {
                                String value = token.trim();
                                try {
                                    command.beginTime = Long.parseLong(value);
                                } catch (NumberFormatException e) {
                                    // malformed time is ignored
                                }
                            } else {
                                // An unknown option is never cleared, so every later token in that
                                // clause is skipped as its value.
                                if (!"-endtime".equals(option)) {
                                    continue;
                                }
                                String value = token.trim();
                                try {
                                    command.endTime = Long.parseLong(value);
                                } catch (NumberFormatException e) {
                                    // malformed time is ignored
                                }
                            }
                            // Clears the option after each value, including a time that failed to
                            // parse, so options and values keep alternating.
                            option = "";
                        }
                    }
                }
            }
            command.toString();
            return command;
        }
        return null;
    }

    // Dumps the output of getprop into build/build.prop and returns its path
    public static String cacheBuildProp(Context context) {
        String syncPath;
        // Returns "" when external storage is unavailable, the directory cannot be created, or an
        // old file cannot be deleted.
        File syncDir = context.getExternalFilesDir("build");
        if (syncDir == null) {
            return "";
        } else if (syncDir.exists() || syncDir.mkdirs()) {
            File syncFile = new File(syncDir + "/build.prop");
            if (syncFile.exists() && !syncFile.delete()) {
                return "";
            }
            Process p;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                // Standard error is merged into the output, so error text from getprop also ends
                // up in the file.
                p = new ProcessBuilder("/system/bin/getprop").redirectErrorStream(true).start();
                inputStream = p.getInputStream();
                outputStream = new FileOutputStream(syncFile);
                byte[] buffer = new byte[32768];
                while (true) {
                    int read = inputStream.read(buffer);
                    // read returns -1 at the end of the stream, which ends the copy.
                    if (read <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
            // The path is returned even when starting the process or copying failed, so the file
            // may be missing or incomplete.
            syncPath = syncFile.getAbsolutePath();
            return syncPath;
        } else {
            return "";
        }
    }
}
