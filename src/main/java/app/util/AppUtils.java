/*
 * Gathers diagnostic files for a feedback key and packs them into a zip, and also offers unrelated
 * static helpers for Android text layout, app-locale persistence, permission checks, reflection
 * lookups and stream copying. The log path starts in collectLogFiles, which merges an optional
 * extra file, the path from FeedbackUtils.cacheBuildProp, the configured log folder through
 * filterLogFiles, the /crash folder and the hysdk folder. It then removes duplicates, keeps
 * readable files, applies a start-time cut and sorts. zipFiles writes such a list to the path
 * built by getLogsZipPath, and filterByZipEntries picks the files whose zip entries fit a size
 * budget. The shared static state is the cached processName and the suppressLayoutAvailable flag.
 */
package app.util;

import app.callback.BinaryFunction;
import app.coordinator.Element;
import app.coordinator.FileComparator;
import app.feedback.SetupListener;
import app.feedback.util.FeedbackUtils;
import app.feedback.util.KeyedExecutor;
import app.prefs.FileUtils;

import com.google.android.material.resources.MaterialAttributes;

import anim.ViewTransform;

import kotlin.text.StringsKt;

import androidx.core.graphics.ColorUtils;

import coroutines.FailedResult;
import coroutines.ResultUtils;

import format.StringFormatter;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import job.ScopedJob;

import com.google.gson.Gson;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

import lifecycle.AppLifecycle;

import logs.LogFilter;

import okhttp3.HttpUrl;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;

import kotlin.reflect.KClass;

import app.feedback.util.BoosterState;

import strings.StringSearch;

import androidx.core.text.PrecomputedTextCompat;

import textview.ActionModeCallbackWrapper;

import timeout.TimeoutQueue;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.StrictMode;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Xml;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Abstract base that pairs the static helpers with instance callbacks. A subclass must implement
 * every abstract method. getViewHeightOffset and getExtraOffset return 0, and onViewEvent, onStart
 * and onStop do nothing unless overridden.
 */
public abstract class AppUtils implements AppLifecycle {
    /**
     * Cache written by getProcessName. Each of its first three lookups overwrites this field, even
     * with null, and a non-empty value makes later calls return at once. The ActivityManager
     * fallback result and the "null_name" default are never stored here.
     */
    public static String processName;
    /**
     * Starts true. It turns false the first time suppressLayout throws NoSuchMethodError below API
     * 29, so later calls in this process skip the attempt.
     */
    public static boolean suppressLayoutAvailable = true;

    /**
     * Returns null if any exception escapes the body, not an empty list. The order in which
     * sources are added matters, because the duplicate pass keeps the first occurrence. The time
     * window only tests the lower bound: both times must be positive to enable it, and endTime is
     * never compared. For example, startTime=1000 with endTime=0 keeps every file.
     */
    public static ArrayList<File> collectLogFiles(String key, long startTime, long endTime, boolean includeLogDir,
            String extraPath, String extraFile, LogFilter filter) {
        try {
            ArrayList<File> files = new ArrayList<>();
            // A null or empty extraFile is skipped. Any exception from adding it is swallowed, so
            // the other sources are still collected.
            if (extraFile != null) {
                try {
                    if (!extraFile.isEmpty()) {
                        FeedbackUtils.addSafely(new File(extraFile), files);
                    }
                } catch (Exception ignored) {
                }
            }

            // Added without checking that the file exists. The readability pass further down
            // removes it if it is missing.
            String buildProp = FeedbackUtils.cacheBuildProp(FeedbackUtils.appContext);
            if (!TextUtils.isEmpty(buildProp)) {
                files.add(new File(buildProp));
            }

            if (includeLogDir) {
                ArrayList<File> logDirFiles = filterLogFiles(key, filter);
                if (logDirFiles.size() > 0) {
                    files.addAll(logDirFiles);
                }
            }

            KeyedExecutor.forKey(key).requireFeedbackManager();
            File crashDir = new File("/crash");
            List<File> crashFiles;
            File[] listed;
            // listFiles returns null on an I/O error or when the path is not a directory, so both
            // an absent folder and a failed listing add no crash files.
            if (crashDir.exists() && (listed = crashDir.listFiles()) != null) {
                crashFiles = Arrays.asList(listed);
            } else {
                crashFiles = null;
            }

            if (crashFiles != null && crashFiles.size() > 0) {
                files.addAll(crashFiles);
            }

            List hysdkFiles = getHysdkLogFiles();
            if (hysdkFiles != null && hysdkFiles.size() > 0) {
                files.addAll(hysdkFiles);
            }

            if (!TextUtils.isEmpty(extraPath)) {
                files.add(new File(extraPath));
            }

            // Drop duplicates, comparing absolute paths without case.
            ArrayList<File> unique = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                boolean duplicate = false;
                for (File seen : unique) {
                    if (seen.getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath())) {
                        duplicate = true;
                        break;
                    }
                }

                if (!duplicate) {
                    unique.add(file);
                }
            }

            // Runs after deduplication, so paths added without checks (the build.prop path,
            // extraPath, logs.xlog) drop out here if they are absent or unreadable.
            ArrayList<File> readable = new ArrayList<>();
            for (int i = 0; i < unique.size(); i++) {
                File file = unique.get(i);
                if (file.exists() && file.canRead()) {
                    readable.add(file);
                }
            }

            // Keeps files modified at or after startTime. With startTime=5000 and endTime=1, a
            // file stamped 4999 is dropped and one stamped 5000 is kept.
            if (startTime > 0L && endTime > 0L) {
                ArrayList<File> recent = new ArrayList<>();
                for (int i = 0; i < readable.size(); i++) {
                    File file = readable.get(i);
                    if (file.lastModified() >= startTime) {
                        recent.add(file);
                    }
                }
                readable = recent;
            }

            KeyedExecutor.forKey(key).getClass();
            readable.size();
            Collections.sort(readable, new FileComparator(2));
            logFileStates(readable);
            return readable;
        } catch (Exception ex) {
            ex.toString();
            return null;
        }
    }

    /**
     * Always puts logs.xlog from the configured log folder first, whether or not it exists. It
     * then adds each folder entry that passes both the prefix and suffix tests, plus any entry
     * ending in .dmp. logs.xlog can therefore appear twice, which collectLogFiles later collapses.
     */
    public static ArrayList<File> filterLogFiles(String key, LogFilter filter) {
        ArrayList<File> list = new ArrayList<>();

        Gson gson = FeedbackUtils.gson;
        // The folder path is read from the config of the feedback manager for this key and cast to
        // String. A null path gives "null" in the logs.xlog path string.
        String dir = (String) ((SetupListener) KeyedExecutor.forKey(key).requireFeedbackManager()).config.logFolderPath;
        KeyedExecutor.forKey(key).requireFeedbackManager();
        KeyedExecutor.forKey(key).requireFeedbackManager();
        list.add(new File(StringFormatter.appendAndBuild(new StringBuilder().append(dir), File.separator, "logs.xlog")));

        // When the folder is missing or cannot be listed, the result holds only the logs.xlog
        // entry.
        File[] files = new File(dir).listFiles();
        if (files != null && files.length != 0) {
            logFileStates(Arrays.asList(files));
            for (File file : files) {
                String name = file.getName();
                List<String> prefixes = filter == null ? null : filter.prefixes;

                // Without prefixes (suffixes) from the filter, the empty one takes every name.
                boolean matched = false;
                // Example with prefixes ["app"] and suffixes [".log"]: app_1.log passes both
                // tests, sys.log fails the prefix test, and app_1.txt fails the suffix test. An
                // empty name is never matched by the filter.
                if (!TextUtils.isEmpty(name)) {
                    ArrayList<String> prefixList = new ArrayList<>();
                    if (prefixes != null && !prefixes.isEmpty()) {
                        prefixList.addAll(prefixes);
                    } else {
                        prefixList.add("");
                    }

                    boolean prefixMatched = false;
                    for (String prefix : prefixList) {
                        if (name.startsWith(prefix)) {
                            prefixMatched = true;
                            break;
                        }
                    }

                    if (prefixMatched) {
                        List<String> suffixes = filter == null ? null : filter.suffixes;
                        ArrayList<String> suffixList = new ArrayList<>();
                        if (suffixes != null && !suffixes.isEmpty()) {
                            suffixList.addAll(suffixes);
                        } else {
                            suffixList.add("");
                        }

                        for (String suffix : suffixList) {
                            if (name.endsWith(suffix)) {
                                matched = true;
                                break;
                            }
                        }
                    }
                }

                // .dmp files bypass the filter. With the example above, crash.dmp is still added.
                if (matched || name.endsWith(".dmp")) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    /**
     * Tries four sources in order and stops at the first non-empty name. They are
     * Application.getProcessName on API 28+, the hidden ActivityThread.currentProcessName, the
     * first line of /proc/<pid>/cmdline, and the running-process list matched by pid. The context
     * is used only by the last source. If all four fail the result is "null_name".
     */
    public static String getProcessName(Context context) {
        if (processName != null && processName.length() > 0) {
            return processName;
        }

        String name = null;
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                // getProcessName is static, so it is invoked with a null receiver. It is reached
                // through reflection so the class still loads on older API levels.
                name = (String) Class.forName("android.app.Application")
                        .getDeclaredMethod("getProcessName", (Class<?>[]) null)
                        .invoke(null, (Object[]) null);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                name = null;
            }
        }
        processName = name;
        if (name != null && name.length() > 0) {
            return processName;
        }

        name = null;
        try {
            // The hidden class is loaded without running its static initializer, using
            // Application's class loader. setAccessible is needed because the method is not
            // public. A non-String result leaves name null.
            Method method = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader())
                    .getDeclaredMethod("currentProcessName", (Class<?>[]) null);
            method.setAccessible(true);
            Object object = method.invoke(null, (Object[]) null);
            if (object instanceof String) {
                name = (String) object;
            }
        } catch (Throwable ignored) {
        }
        processName = name;
        if (name != null && name.length() > 0) {
            return processName;
        }

        name = null;
        BufferedReader bufferedReader = null;
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            bufferedReader = new BufferedReader(new FileReader(file));
            // readLine returns null on an empty file, and the resulting NullPointerException is
            // caught like any other error. trim removes every char up to U+0020 at both ends,
            // which includes the NUL terminators this file uses.
            name = bufferedReader.readLine().trim();
        } catch (Throwable ignored) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable ignored) {
                }
            }
        }
        processName = name;
        if (name != null && name.length() > 0) {
            return processName;
        }

        // Last resort, and its result is not cached. It stops at the first entry whose pid
        // matches. If that entry's name is blank, the loop breaks and "null_name" is returned.
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = activityManager.getRunningAppProcesses().iterator();
                while (iterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo info = iterator.next();
                    if (info.pid != pid) {
                        continue;
                    }
                    if (!StringsKt.isBlank(info.processName)) {
                        return info.processName;
                    }
                    break;
                }
            }
        } catch (Throwable ignored) {
        }
        return "null_name";
    }

    /**
     * Tries up to 100 names of the form .font<pid>-<tid>-<i> in the cache folder. For pid 1234 and
     * tid 1240 the first is .font1234-1240-0. createNewFile creates the file only if it is absent,
     * so threads racing for a name get distinct files. Returns null when there is no cache folder
     * or all 100 names fail. Nothing here deletes the file.
     */
    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * On API 28+ it wraps the view's own metrics params. Otherwise it rebuilds them from a copy of
     * the view's paint, its break strategy and hyphenation frequency, and a direction heuristic
     * chosen from the view's settings.
     */
    public static PrecomputedTextCompat.Params createTextDirectionParams(TextView textView) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 28) {
            return new PrecomputedTextCompat.Params(textView.getTextMetricsParams());
        }
        // The paint is copied so that later changes to the view's paint do not alter the params.
        TextPaint paint = new TextPaint(textView.getPaint());
        TextDirectionHeuristic heuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        int breakStrategy = textView.getBreakStrategy();
        int hyphenationFrequency = textView.getHyphenationFrequency();
        // Password fields always use left-to-right direction, whatever the view's text direction
        // says.
        if (textView.getTransformationMethod() instanceof PasswordTransformationMethod) {
            heuristic = TextDirectionHeuristics.LTR;
        } else if (sdk >= 28 && (textView.getInputType() & 0xf) == 3) {
            // Phone input follows the direction of the locale's first digit.
            byte directionality = Character.getDirectionality(
                    android.icu.text.DecimalFormatSymbols.getInstance(textView.getTextLocale()).getDigitStrings()[0].codePointAt(0));
            heuristic = directionality != 1 && directionality != 2 ? TextDirectionHeuristics.LTR
                    : TextDirectionHeuristics.RTL;
        } else {
            // Layout direction 1 is View.LAYOUT_DIRECTION_RTL. The cases map View text-direction
            // constants: 2 ANY_RTL, 3 LTR, 4 RTL, 5 LOCALE, 6 FIRST_STRONG_LTR and 7
            // FIRST_STRONG_RTL. Case 6 keeps the initial FIRSTSTRONG_LTR. Other values, such as
            // FIRST_STRONG (1) or inherit (0), become FIRSTSTRONG_RTL only when the layout is
            // right-to-left.
            boolean rtlLayout = textView.getLayoutDirection() == 1;
            switch (textView.getTextDirection()) {
                case 2:
                    heuristic = TextDirectionHeuristics.ANYRTL_LTR;
                    break;
                case 3:
                    heuristic = TextDirectionHeuristics.LTR;
                    break;
                case 4:
                    heuristic = TextDirectionHeuristics.RTL;
                    break;
                case 5:
                    heuristic = TextDirectionHeuristics.LOCALE;
                    break;
                case 6:
                    break;
                case 7:
                    heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    break;
                default:
                    if (rtlLayout) {
                        heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    }
                    break;
            }
        }
        return new PrecomputedTextCompat.Params.Builder(paint).setTextDirection(heuristic).setBreakStrategy(breakStrategy)
                .setHyphenationFrequency(hyphenationFrequency).build();
    }

    /**
     * Builds the zip path inside the configured log folder. A null or empty suffix gives
     * logsZip.zip directly in that folder. Otherwise the result of StringFormatter.concat(suffix,
     * "_") is placed before that name, so different suffixes produce different zip files.
     */
    public static String getLogsZipPath(String key, String suffix) {
        String prefix = TextUtils.isEmpty(suffix) ? "" : StringFormatter.concat(suffix, "_");
        Gson gson = FeedbackUtils.gson;
        return (String) ((SetupListener) KeyedExecutor.forKey(key).requireFeedbackManager()).config.logFolderPath
                + File.separator + prefix + "logsZip.zip";
    }

    /**
     * Scales the foreground alpha by alphaFactor, rounds it, and composites the result over the
     * background. For example, alpha 200 with factor 0.5 gives 100. ColorUtils.setAlphaComponent
     * rejects alpha outside 0..255, so the factor must keep the product in that range.
     */
    public static int compositeColor(int background, int foreground, float alphaFactor) {
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(foreground, Math.round(Color.alpha(foreground) * alphaFactor)), background);
    }

    /**
     * Maps the whole content read-only. Returns null when the resolver yields no descriptor or an
     * IOException occurs, including a missing file. The mapping stays valid after the stream and
     * descriptor are closed, because a MappedByteBuffer lives until it is garbage-collected.
     */
    public static MappedByteBuffer mapUriToBuffer(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r", null)) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel channel = stream.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * An empty string deletes the record file instead of writing it. Any other value replaces the
     * file (mode 0 is MODE_PRIVATE, with no append) with one XML element, locales, holding the
     * value in its application_locales attribute. If serialization fails the error is logged and
     * the partly written file is left as is.
     */
    public static void saveAppLocales(Context context, String appLocales) {
        if (appLocales.equals("")) {
            context.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
        } else {
            FileOutputStream fis;
            try {
                fis = context.openFileOutput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file", 0);
            } catch (FileNotFoundException exception) {
                Log.w("AppLocalesStorageHelper", "Storing App Locales : FileNotFoundException: Cannot open file androidx.appcompat.app.AppCompatDelegate.application_locales_record_file for writing ");
                return;
            }
            // The stream is closed on each exit: after success, after a caught Exception, and
            // before an Error or other Throwable is rethrown.
            XmlSerializer serializer = Xml.newSerializer();
            try {
                serializer.setOutput(fis, null);
                serializer.startDocument("UTF-8", Boolean.TRUE);
                serializer.startTag(null, "locales");
                serializer.attribute(null, "application_locales", appLocales);
                serializer.endTag(null, "locales");
                serializer.endDocument();
                Log.d("AppLocalesStorageHelper", "Storing App Locales : app-locales: " + appLocales + " persisted successfully.");

                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignore) {
                    }
                }

            } catch (Exception e) {
                Log.w("AppLocalesStorageHelper", "Storing App Locales : Failed to persist app-locales: ".concat(appLocales), e);

                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignore) {
                    }
                }
            } catch (Throwable er) {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignore) {
                    }
                }

                throw er;
            }
        }
    }

    /**
     * Returns "" when the record file is missing or cannot be parsed. Otherwise it returns the
     * application_locales attribute of the first locales start tag. An empty result deletes the
     * file, so an empty record is not read again.
     */
    public static String loadAppLocales(Context context) {
        String appLocales = "";
        FileInputStream fis;
        try {
            fis = context.openFileInput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
        } catch (FileNotFoundException e) {
            Log.w("AppLocalesStorageHelper", "Reading app Locales : Locales record file not found: androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
            return "";
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fis, "UTF-8");

            // The loop runs until the end of the document, or until an end tag closes the starting
            // depth. End tags and text are skipped, so only start tags are compared by name.
            int depth = parser.getDepth();
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
                if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                    continue;
                }
                if (parser.getName().equals("locales")) {
                    appLocales = parser.getAttributeValue(null, "application_locales");
                    break;
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.w("AppLocalesStorageHelper", "Reading app Locales : Unable to parse through file :androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                }
            }
        } catch (Throwable er) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                }
            }

            throw er;
        }

        if (!appLocales.isEmpty()) {
            Log.d("AppLocalesStorageHelper", "Reading app Locales : Locales read from file: androidx.appcompat.app.AppCompatDelegate.application_locales_record_file , appLocales: ".concat(appLocales));
        } else {
            context.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
        }

        return appLocales;
    }

    /**
     * Cuts the path out of the URL string, then appends the encoded query from HttpUrl. For scheme
     * https (length 5) the search for the first '/' starts at index 8, which is past "://".
     * HttpUrl always renders a path of at least "/", so that slash is found. The end of the cut is
     * the result of StringSearch.indexOfAny over "?#", starting at the path.
     */
    public static String getUrlPathAndQuery(HttpUrl uri) {
        int schemeEnd = uri.scheme().length() + 3;
        String url = uri.toString();
        int pathStart = url.indexOf('/', schemeEnd);
        String pathAndQuery = url.substring(pathStart, StringSearch.indexOfAny(url, "?#", pathStart, url.length()));
        String query = uri.encodedQuery();
        return query != null ? pathAndQuery + "?" + query : pathAndQuery;
    }

    /**
     * Stores the state under a fixed tag key, replacing any earlier value. Readers must use the
     * same key to get it back.
     */
    public static final void setViewTag(View view, BoosterState state) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(2131296705, state);
    }

    /**
     * Below API 28 it sets the top padding so the first baseline sits height pixels below the top.
     * top, or ascent when font padding is off, is negative. For example, top -20 with height 32
     * gives padding 12. When height is not greater than |top| the padding is left unchanged.
     */
    public static void setFirstBaselineTop(TextView view, int height) {
        FileUtils.requireNonNegative(height);
        if (Build.VERSION.SDK_INT >= 28) {
            view.setFirstBaselineToTopHeight(height);
        } else {
            Paint.FontMetricsInt fontMetricsInt = view.getPaint().getFontMetricsInt();
            int top;
            if (view.getIncludeFontPadding()) {
                top = fontMetricsInt.top;
            } else {
                top = fontMetricsInt.ascent;
            }

            if (height > Math.abs(top)) {
                view.setPadding(view.getPaddingLeft(), height + top, view.getPaddingRight(), view.getPaddingBottom());
            }
        }
    }

    /**
     * Bottom padding becomes height minus the positive bottom, or minus descent when font padding
     * is off. For example, descent 5 with height 12 gives padding 7. No padding change is made
     * when height is not greater than that metric. This applies on every API level.
     */
    public static void setLastBaselineBottom(TextView view, int height) {
        FileUtils.requireNonNegative(height);
        Paint.FontMetricsInt fontMetricsInt = view.getPaint().getFontMetricsInt();
        int bottom;
        if (view.getIncludeFontPadding()) {
            bottom = fontMetricsInt.bottom;
        } else {
            bottom = fontMetricsInt.descent;
        }

        if (height > Math.abs(bottom)) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), height - bottom);
        }
    }

    /**
     * Calls block with receiver and with job as the second argument, and turns any throwable into
     * a FailedResult. If block returns COROUTINE_SUSPENDED, that marker is returned. Otherwise the
     * result goes to job.makeCompleting: PENDING also returns the marker, a FailedResult has its
     * cause rethrown, and any other state is unboxed and returned.
     */
    public static final Object runCoroutineBlocking(ScopedJob job, ScopedJob receiver, BinaryFunction block) {
        Object result;
        try {
            TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2);
            result = block.invoke(receiver, job);
        } catch (Throwable e) {
            result = new FailedResult(e, false);
        }
        Object outcome = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        if (result != outcome) {
            Object state = job.makeCompleting(result);
            if (state != ResultUtils.PENDING) {
                if (state instanceof FailedResult) {
                    throw rethrow(((FailedResult) state).cause);
                }
                outcome = ResultUtils.unboxState(state);
            }
        }
        return outcome;
    }

    /**
     * API 29+ calls suppressLayout directly. Below that the method may not exist, so the first
     * NoSuchMethodError disables further attempts through suppressLayoutAvailable.
     */
    public static void setLayoutSuppressed(ViewGroup viewGroup, boolean suppress) {
        if (Build.VERSION.SDK_INT >= 29) {
            viewGroup.suppressLayout(suppress);
        } else {
            if (suppressLayoutAvailable) {
                try {
                    viewGroup.suppressLayout(suppress);
                } catch (NoSuchMethodError e) {
                    suppressLayoutAvailable = false;
                }
            }
        }
    }

    /**
     * Returns the inner callback of a wrapper, and any other callback unchanged, so
     * unwrapCallback(wrapCallback(c, v)) gives back c.
     */
    public static ActionMode.Callback unwrapCallback(ActionMode.Callback callback) {
        return callback instanceof ActionModeCallbackWrapper ? ((ActionModeCallbackWrapper) callback).wrapped : callback;
    }

    /**
     * Wraps only on API 27 and below, and only a non-null callback that is not already a wrapper,
     * so repeated calls never nest wrappers.
     */
    public static ActionMode.Callback wrapCallback(ActionMode.Callback callback, TextView view) {
        return Build.VERSION.SDK_INT <= 27 && !(callback instanceof ActionModeCallbackWrapper) && callback != null
                ? new ActionModeCallbackWrapper(callback, view) : callback;
    }

    /**
     * Reads an int presence marker first: zero means null, anything else means the object follows.
     * The writer must have used the same marker layout and order.
     */
    public static Object readNullableParcelable(Parcel p, Parcelable.Creator creator) {
        return p.readInt() != 0 ? creator.createFromParcel(p) : null;
    }

    /**
     * Condition.await requires the caller to hold the lock that owns TimeoutQueue.condition. A
     * null return means the caller should look again. With an empty queue it waits the idle
     * timeout, then returns head itself only if the queue is still empty and the full idle time
     * has passed. If the first node is not due yet, it waits for the remaining nanoseconds. A due
     * node is unlinked and returned.
     */
    public static TimeoutQueue awaitNextNode() throws InterruptedException {
        TimeoutQueue head = TimeoutQueue.head;
        Intrinsics.checkNotNull(head);
        TimeoutQueue next = head.next;

        if (next == null) {
            long startNanos = System.nanoTime();
            TimeoutQueue.condition.await(TimeoutQueue.IDLE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

            TimeoutQueue head2 = TimeoutQueue.head;
            Intrinsics.checkNotNull(head2);

            return head2.next == null && System.nanoTime() - startNanos >= TimeoutQueue.IDLE_TIMEOUT_NANOS ? TimeoutQueue.head : null;
        }

        long now = System.nanoTime();
        long waitNanos = next.timeoutAt - now;
        if (waitNanos > 0L) {
            TimeoutQueue.condition.await(waitNanos, TimeUnit.NANOSECONDS);
            return null;
        }

        TimeoutQueue head3 = TimeoutQueue.head;
        Intrinsics.checkNotNull(head3);
        head3.next = next.next;
        next.next = null;
        return next;
    }

    /**
     * from may equal to, which gives an empty range. For example, from=2, to=5, length=4 throws
     * IndexOutOfBoundsException, while from=3, to=2, length=5 throws IllegalArgumentException. The
     * bounds check runs first.
     */
    public static void checkRangeBounds(int from, int to, int length) {
        if (from < 0 || to > length) {
            throw new IndexOutOfBoundsException("fromIndex: " + from + ", toIndex: " + to + ", size: " + length);
        }
        if (from > to) {
            throw new IllegalArgumentException(StringFormatter.join("fromIndex: ", " > toIndex: ", from, to));
        }
    }

    /**
     * Returns 0 when allowed, -1 when the permission itself is denied or no package can be found
     * for the uid, and -2 when the matching app op does not report 0 (allowed). A permission with
     * no app op counts as granted once the runtime check passes.
     */
    public static int checkAppPermission(Context context, String permission) {
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        String packageName = context.getPackageName();

        int denied = -1;
        if (context.checkPermission(permission, pid, uid) == -1) {
            return denied;
        }

        String op = AppOpsManagerCompat.permissionToOp(permission);
        denied = 0;
        if (op != null) {
            String targetPackage = packageName;
            if (targetPackage == null) {
                String[] packages = context.getPackageManager().getPackagesForUid(uid);
                if (packages != null && packages.length > 0) {
                    targetPackage = packages[0];
                } else {
                    return -1;
                }
            }

            int result;
            // uid is always this process's uid, so this branch is taken whenever
            // context.getPackageName() is non-null. On API 29+ it checks the op for the calling
            // uid and then for this app's op package, without noting it. The other paths call
            // noteProxyOpNoThrow, which records the op use.
            if (android.os.Process.myUid() == uid && Objects.equals(context.getPackageName(), targetPackage)) {
                if (Build.VERSION.SDK_INT >= 29) {
                    AppOpsManager manager = context.getSystemService(AppOpsManager.class);
                    result = manager.checkOpNoThrow(op, Binder.getCallingUid(), targetPackage);
                    if (result == 0) {
                        result = manager.checkOpNoThrow(
                                op,
                                uid,
                                context.getOpPackageName()
                        );
                    }
                } else {
                    result = ContextCompat.getSystemService(context, AppOpsManager.class).noteProxyOpNoThrow(
                            op,
                            targetPackage
                    );
                }
            } else {
                result = ContextCompat.getSystemService(context, AppOpsManager.class).noteProxyOpNoThrow(
                        op,
                        targetPackage
                );
            }

            denied = result == 0 ? 0 : -2;
        }

        return denied;
    }

    /**
     * Without a cause, a failure in close propagates unchecked through rethrow. With a cause, a
     * close failure is passed to FileUtils.addSuppressed with the cause and is not thrown, so the
     * caller's original error remains the one reported.
     */
    public static final void closeFinally(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable closeException) {
                        FileUtils.addSuppressed(cause, closeException);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Only IOException is swallowed, so a RuntimeException from close still propagates.
     */
    public static void closeQuietly(Closeable targetClose) {
        if (targetClose != null) {
            try {
                targetClose.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns null for an empty list, or when the zip cannot be created. An existing zip at the
     * path is deleted first. Null or missing files are skipped. A file that vanishes before it is
     * opened leaves an empty entry.
     */
    public static File zipFiles(String key, ArrayList<File> files, String suffix) {
        if (files.size() <= 0) {
            return null;
        }
        byte[] buffer = new byte[1024];
        File zipFile;
        ZipOutputStream zipStream;
        Iterator<File> iterator;
        try {
            String zipPath = getLogsZipPath(key, suffix);
            FeedbackUtils.touchManager(key);
            zipFile = new File(zipPath);
            if (zipFile.exists()) {
                zipFile.delete();
            }

            zipFile.createNewFile();
            zipStream = new ZipOutputStream(new FileOutputStream(zipPath));
            iterator = files.iterator();
        } catch (Exception e) {
            e.getMessage();
            return null;
        }

        try {
            while (iterator.hasNext()) {
                File file = iterator.next();
                if (file == null || !file.exists()) {
                    continue;
                }

                // Entries are named by the file name alone. If two files share a name,
                // putNextEntry throws a ZipException for the duplicate, and the catch below
                // deletes the zip and returns null.
                zipStream.putNextEntry(new ZipEntry(file.getName()));
                FileInputStream input = null;
                try {
                    input = new FileInputStream(file);
                    int read;
                    while ((read = input.read(buffer)) > 0) {
                        zipStream.write(buffer, 0, read);
                    }
                    file.getName();
                } catch (FileNotFoundException ignored) {
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.getMessage();
                        }
                    }
                }
            }
            zipStream.closeEntry();
            zipStream.close();
            return zipFile;
        } catch (Exception e) {
            e.getMessage();
            // Closes the stream, adding any close failure to e as suppressed, then deletes the
            // partial zip so no truncated archive remains at the path.
            closeFinally(zipStream, e);
            zipFile.delete();
            return null;
        }
    }

    /**
     * openRawResource throws Resources.NotFoundException for an unknown id, and that propagates.
     * The stream is closed here because copyStreamToFile does not close its input.
     */
    public static boolean copyRawResource(File file, Resources resources, int id) {
        InputStream stream = null;
        try {
            stream = resources.openRawResource(id);
            return copyStreamToFile(file, stream);
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Temporarily permits disk writes on this thread and restores the previous policy in finally.
     * The target is overwritten, not appended. Returns false after logging any IOException, and
     * the output is still closed.
     */
    public static boolean copyStreamToFile(File file, InputStream input) {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(output);
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Maps each name to the first file with that name. It then walks the zip entries in order,
     * adding up compressed sizes, and stops before the entry that brings the total to the limit.
     * The reserve is max(204800, 1% of totalSize). For totalSize 10,000,000 the 1% is 100,000, so
     * the reserve is 204,800 and the limit 9,795,200. An exception returns the files collected so
     * far.
     */
    public static ArrayList<File> filterByZipEntries(File zip, long totalSize, ArrayList<File> files) {
        ArrayList<File> result = new ArrayList<>();
        logFileStates(files);
        ArrayMap<String, File> byName = new ArrayMap<>(files.size());
        for (File file : files) {
            String name = file.getName();
            if (!byName.containsKey(name)) {
                byName.put(name, file);
            }
        }

        long reserve = Math.max(204800L, (long) (totalSize * 0.01));

        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            long compressedSize = 0L;
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                compressedSize += entry.getCompressedSize();
                if (compressedSize >= totalSize - reserve) {
                    break;
                }

                File file = byName.get(name);
                if (file != null) {
                    result.add(file);
                }
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * On API 28+ it takes the public WebView class loader. Earlier levels call the hidden
     * WebView.getFactory and use its class loader, and reflection errors there are wrapped in
     * RuntimeException. The glue class's static factory method is then invoked, and its result
     * must be an InvocationHandler or the cast fails.
     */
    public static InvocationHandler loadWebViewFactoryHandler() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ClassLoader loader;
        if (Build.VERSION.SDK_INT >= 28) {
            loader = WebView.getWebViewClassLoader();
        } else {
            Object factory;
            try {
                Method getFactory = WebView.class.getDeclaredMethod("getFactory", (Class<?>[]) null);
                getFactory.setAccessible(true);
                factory = getFactory.invoke(null, (Object[]) null);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            loader = factory.getClass().getClassLoader();
        }

        Method method = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, loader)
                .getDeclaredMethod("createWebViewProviderFactory", (Class<?>[]) null);
        Object handler = method.invoke(null, (Object[]) null);
        return (InvocationHandler) handler;
    }

    public static ArrayList<File> dedupeFiles(String tag, ArrayList<File> files) {
        if (files == null) {
            return new ArrayList<>(0);
        }

        // Deduplicate by absolute path.
        ArrayList<String> seenPaths = new ArrayList<>(files.size());
        ArrayList<File> result = new ArrayList<>(files.size());

        // Null entries are skipped. Paths are compared exactly and case-sensitively, unlike
        // collectLogFiles, and each contains call is a linear scan, so the whole pass is
        // quadratic.
        for (File file : files) {
            if (file == null) {
                FeedbackUtils.touchManager(tag);
                continue;
            }

            String absolutePath = file.getAbsolutePath();

            Gson gson = FeedbackUtils.gson;
            boolean exists;
            try {
                exists = seenPaths.contains(absolutePath);
            } catch (Exception e) {
                e.printStackTrace();
                exists = false;
            }

            if (!exists) {
                FeedbackUtils.addSafely(absolutePath, seenPaths);
                FeedbackUtils.addSafely(file, result);
            } else {
                FeedbackUtils.touchManager(tag);
            }
        }

        return result;
    }

    /**
     * Searches the runtime class first, then each superclass, so a subclass field shadows one of
     * the same name higher up. Interfaces are not searched. The found field is made accessible.
     * The exception names the runtime class, not the class where the search ended.
     */
    public static Field findField(String name, Object value) throws NoSuchFieldException {
        Class<?> current = value.getClass();
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                current = current.getSuperclass();
            }
        }

        throw new NoSuchFieldException("Field " + name + " not found in " + value.getClass());
    }

    /**
     * Same upward search for makePathElements, where the parameter types must match exactly. The
     * first class declaring such a method wins.
     */
    public static Method findPathElementsMethod(Object value, Class... types) throws NoSuchMethodException {
        Class<?> current = value.getClass();
        while (current != null) {
            try {
                Method method = current.getDeclaredMethod("makePathElements", types);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                current = current.getSuperclass();
            }
        }

        throw new NoSuchMethodException(
                "Method makePathElements with parameters " + Arrays.asList(types)
                        + " not found in " + value.getClass()
        );
    }

    /**
     * id is a theme attribute, resolved to a resource id against the view's context.
     * resolveOrThrow throws when the theme lacks the attribute, and the view's canonical class
     * name goes into that error message.
     */
    public static int resolveViewId(int id, View view) {
        return MaterialAttributes.resolveOrThrow(view.getContext(), id, view.getClass().getCanonicalName());
    }

    public static void logFileStates(List<File> files) {
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.exists()) {
                file.getName();
                file.lastModified();
            } else {
                file.getName();
            }
        }
    }

    /**
     * Returns null when external storage is unavailable (getExternalFilesDir gives null), the
     * hysdk folder is absent, or listing fails. Otherwise it returns every entry, subfolders
     * included, unfiltered. FeedbackUtils.appContext must already be set.
     */
    public static List getHysdkLogFiles() {
        File externalFilesDir = FeedbackUtils.appContext.getExternalFilesDir("log");
        if (externalFilesDir == null) {
            return null;
        }
        File hylogDir = new File(externalFilesDir.getAbsolutePath() + "/hysdk");

        if (!hylogDir.exists()) {
            return null;
        }

        File[] files = hylogDir.listFiles();
        if (files == null) {
            return null;
        }

        return Arrays.asList(files);
    }

    /**
     * Maps a primitive class to its wrapper, so int becomes Integer.class and void becomes
     * Void.class. Other classes are returned unchanged. The cast assumes the KClass is backed by a
     * Java class container.
     */
    public static final Class getBoxedJavaClass(KClass type) {
        Intrinsics.checkNotNullParameter(type, "<this>");

        Class javaClass = ((ClassBasedDeclarationContainer) type).getJClass();
        if (!javaClass.isPrimitive()) {
            return javaClass;
        }

        switch (javaClass.getName()) {
            case "boolean": return Boolean.class;
            case "byte": return Byte.class;
            case "char": return Character.class;
            case "double": return Double.class;
            case "float": return Float.class;
            case "int": return Integer.class;
            case "long": return Long.class;
            case "short": return Short.class;
            case "void": return Void.class;
            default: return javaClass;
        }
    }

    public int getViewHeightOffset(View view) {
        return 0;
    }

    public int getExtraOffset() {
        return 0;
    }

    public abstract void onError(Throwable error);

    public abstract void onFontRetrievalFailed(int reason);

    public abstract void onFontRetrieved(Typeface typeface, boolean synchronous);

    public abstract void accept(Element element);

    public void onViewEvent(int eventType, View view) {
    }

    public abstract void onStateChanged(int state);

    public abstract void onViewPositionChanged(View view, int x, int y);

    public abstract void onViewReleased(View view, float x, float y);

    public abstract boolean tryCapture(int pointerId, View view);

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public abstract void writeBytes(byte[] bytes, int offset, int length) throws IOException;

    public abstract int clampHorizontal(int position, View view);

    public abstract int clampVertical(int position, View view);

    public abstract String decode(byte[] bytes, int index, int size) throws InvalidProtocolBufferException;

    public abstract int encode(String text, byte[] bytes, int offset, int length);

    public abstract void applyTransform(ViewTransform transform, float x, float y);

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the erased cast lets any
        // throwable, checked or not, propagate unchanged. The RuntimeException return type lets
        // callers write throw rethrow(x) so the compiler sees the path end.
        throw (T) thrown;
    }
}
