/*
 * Runs one of two background jobs, chosen by mode. Mode 0 serves a Flutter sendFeedback call. It
 * dumps recent logcat output into a new .syslog file. It then builds the feedback parameters from
 * the call, the shared FeedbackLogger and the feedback manager registered for its appId, and posts
 * an upload whose outcome reaches the caller through a PendingResult. Any other mode sends a JSON
 * POST with layered headers and hands the response or error to an HttpCallback, retrying once on a
 * timeout. The constructor used decides what the untyped fields hold.
 */
package app.feedback;

import callbacks.UploadCallback;

import logging.LoggerBase;

import app.feedback.util.FeedbackUtils;
import app.feedback.util.IdMarkerStore;
import app.feedback.util.KeyedExecutor;
import app.feedback.util.MainThreadPoster;

import app.prefs.FileUtils;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.feedback.collect.FeedbackLogger;

import log.upload.UploadRequest;

import app.api.HeaderProviderHolder;
import app.api.HttpCallback;

import soltezo.plugin.ResultPayload;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class FeedbackUploadTask implements Runnable {
    /**
     * 0 for the feedback upload and 1 for the HTTP post; run treats every value other than 0 as
     * the HTTP post.
     */
    public final int mode;
    /**
     * Holds the MtpFeedbackPlugin in mode 0 and the per-request header map in mode 1.
     */
    public final Object source;
    /**
     * Holds the feedback type in mode 0 and the target URL in mode 1.
     */
    public final String type;
    /**
     * Holds the feedback text in mode 0 and the JSON request body in mode 1.
     */
    public final String details;
    /**
     * Holds a MethodChannel.Result in mode 0 and an HttpCallback in mode 1; run casts it to match
     * mode.
     */
    public final Object result;

    /**
     * Builds a feedback job. run reads the plugin's context and logFolderPath, so the plugin must
     * already be attached to an engine.
     */
    public FeedbackUploadTask(MtpFeedbackPlugin source, String type, String details, MethodChannel.Result result) {
        this.mode = 0;
        this.source = source;
        this.type = type;
        this.details = details;
        this.result = result;
    }

    /**
     * Builds an HTTP job. The headers in source are added after the shared and default headers.
     */
    public FeedbackUploadTask(String type, String details, Map source, HttpCallback result) {
        this.mode = 1;
        this.type = type;
        this.details = details;
        this.source = source;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0:
                {
                    MtpFeedbackPlugin plugin = (MtpFeedbackPlugin) this.source;
                    String type = this.type;
                    String details = this.details;
                    MethodChannel.Result result = (MethodChannel.Result) this.result;
                    Context ctx = plugin.context;
                    // context is set in onAttachedToEngine; before that, the task throws here and
                    // run rethrows it to the thread.
                    if (ctx == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    String logDir = plugin.logFolderPath;
                    String uuid = UUID.randomUUID().toString();
                    Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
                    // Without a folder from setup, the path falls back to the external files
                    // directory, then to the internal files directory if that path is empty. It
                    // uses the cache directory if the lookup throws, which includes
                    // getExternalFilesDir returning null and failing checkNotNull.
                    if (logDir == null) {
                        try {
                            File externalFilesDir = ctx.getExternalFilesDir("");
                            Intrinsics.checkNotNull(externalFilesDir);
                            logDir = externalFilesDir.getAbsolutePath();
                            if (logDir == null || logDir.length() <= 0) {
                                logDir = ctx.getFilesDir().getAbsolutePath();
                            }
                        } catch (Exception ex) {
                            logDir = ctx.getCacheDir().getAbsolutePath();
                        }
                    }
                    // Example: logDir /x and a random UUID u give /x/u.syslog, so each call writes
                    // to its own file.
                    String outputPath = logDir + File.separator + uuid + ".syslog";
                    Process process = null;
                    try {
                        FileUtils.createDirs(logDir);
                        new File(outputPath).createNewFile();
                        // Builds logcat -v threadtime -t 1000 -d *:D, which takes the last 1000
                        // lines at debug level and above and dumps them once, so the process ends
                        // after its output.
                        ArrayList list = new ArrayList();
                        list.add("logcat");
                        list.add("-v");
                        list.add("threadtime");
                        list.add("-t");
                        list.add("1000");
                        list.add("-d");
                        list.add("*:D");
                        Object[] array = list.toArray(new String[list.size()]);
                        Intrinsics.checkNotNullExpressionValue(array, "toArray(...)");
                        String[] command = (String[]) array;
                        process = Runtime.getRuntime().exec(command);
                        InputStream inputStream = process.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 1024);
                        // Copies output line by line until end of stream, which comes when the -d
                        // dump finishes.
                        while (true) {
                            String line = reader.readLine();
                            if (line == null) {
                                break;
                            }
                            FileUtils.appendLine(line, outputPath);
                        }
                        reader.close();
                    } catch (Exception ex) {
                    } finally {
                        // Ends logcat if the read stopped early and closes its streams.
                        if (process != null) {
                            process.destroy();
                        }
                    }
                    // Any failure during capture is swallowed, so the upload still runs with
                    // whatever lines reached the file, possibly none.
                    LoggerBase loggerBase = FeedbackLogger.getInstance(null);
                    // PendingResult carries the Flutter result both to the error path below and to
                    // the upload callback.
                    PendingResult pending = new PendingResult(result);
                    FeedbackLogger feedbackLogger = (FeedbackLogger) loggerBase;
                    feedbackLogger.getClass();
                    TextUtils.isEmpty("log");
                    HashMap params = new HashMap();
                    params.put("fbType", type);
                    params.put("fbDetails", details);
                    params.put("fileType", "log");
                    // If the logger is not enabled (setup never ran), the task answers the result
                    // with an error here. params always holds three entries at this point.
                    if (!feedbackLogger.enabled || params.size() == 0) {
                        MainThreadPoster.postResult(pending, -1, "feedback is not set up");
                        return;
                    }
                    // Stamps the shared lastTime, which also resets the window that
                    // checkIfNeedUploadLog throttles on.
                    feedbackLogger.lastTime = SystemClock.elapsedRealtime();
                    // Empty values are replaced by defaults. fileType is already set above, and
                    // fbType falls back to a fixed label when the call sent a null or empty type.
                    if (TextUtils.isEmpty((CharSequence) params.get("fileType"))) {
                        params.put("fileType", "log");
                    }
                    if (TextUtils.isEmpty((CharSequence) params.get("fbType"))) {
                        params.put("fbType", "其他");
                    }
                    // baseParams are merged after the call's values, so a matching key there
                    // overrides fbType, fbDetails or fileType. The puts below override baseParams
                    // in turn.
                    params.putAll(feedbackLogger.baseParams);
                    String appId = feedbackLogger.appId;
                    // The callback receives the logger, the pending Flutter result and the path of
                    // the captured log file.
                    UploadCallback callback = new UploadCallback(feedbackLogger, pending, outputPath);
                    UploadRequest request = new UploadRequest(params, callback, 2);
                    request.fileName = appId;
                    params.put("uid", FeedbackUtils.getOrCreateId(appId));
                    params.put("device", Build.BRAND + " " + Build.MODEL + "/" + Build.VERSION.RELEASE);
                    KeyedExecutor.forKey(appId).requireFeedbackManager();
                    params.put("deviceType", "2");
                    // The cast holds because setup registers a SetupListener under the key held in
                    // feedbackLogger.appId. The appId sent comes from that listener's LogConfig.
                    params.put("appId", (String) ((SetupListener) KeyedExecutor.forKey(appId).requireFeedbackManager()).config.appId);
                    params.put("appVersion", FeedbackUtils.getVersionName());
                    params.put("appVersionCode", FeedbackUtils.getVersionCode());
                    request.post();
                    IdMarkerStore.reportEvent(feedbackLogger.appId, "", 1, 2);
                    return;
                }
                // Any non-zero mode sends one POST to the URL in type, with details as the JSON
                // body.
                default:
                {
                    HttpCallback callback = (HttpCallback) this.result;
                    OkHttpClient client = HeaderProviderHolder.client;
                    Request.Builder builder = new Request.Builder();
                    builder.url(this.type);
                    // mediaType stays null if parsing fails, and the body is then created without
                    // a media type.
                    MediaType mediaType = null;
                    try {
                        mediaType = MediaType.get("application/json");
                    } catch (IllegalArgumentException ignored) {
                    }
                    builder.method("POST", RequestBody.create(mediaType, this.details));
                    // Headers come first from the shared HeaderProviderHolder payload. Next come
                    // defaults for X-APP and Content-Type, only where the payload lacks those
                    // keys. The per-request map comes last. addHeader appends, so a key present in
                    // both payload and map is sent twice.
                    ResultPayload payload = HeaderProviderHolder.payload;
                    Map payloadValues = payload != null ? payload.values : null;
                    boolean payloadMissingOrEmpty = payloadValues == null || payloadValues.isEmpty();
                    if (!payloadMissingOrEmpty) {
                        Intrinsics.checkNotNull(payloadValues);
                        for (Map.Entry entry : (Set<Map.Entry>) payloadValues.entrySet()) {
                            String key = (String) entry.getKey();
                            String value = (String) entry.getValue();
                            builder.addHeader(key, value);
                        }
                    }
                    // Example: an absent or empty payload gets both defaults, while a payload with
                    // Content-Type but no X-APP gets only the X-APP default.
                    if (!payloadMissingOrEmpty) {
                        Intrinsics.checkNotNull(payloadValues);
                        if (!payloadValues.containsKey("X-APP")) {
                            builder.addHeader("X-APP", "soltezo");
                        }
                    } else {
                        builder.addHeader("X-APP", "soltezo");
                    }
                    if (!payloadMissingOrEmpty) {
                        Intrinsics.checkNotNull(payloadValues);
                        if (!payloadValues.containsKey("Content-Type")) {
                            builder.addHeader("Content-Type", "application/json");
                        }
                    } else {
                        builder.addHeader("Content-Type", "application/json");
                    }
                    // Every key and value in the per-request map must be a String; any other type
                    // throws a ClassCastException here.
                    for (Map.Entry entry : (Set<Map.Entry>) ((Map) this.source).entrySet()) {
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        builder.addHeader(key, value);
                    }
                    Response response = null;
                    try {
                        // execute blocks this thread. The callback sees the response before the
                        // finally closes it, so it must read the body inside onResponse.
                        response = client.newCall(builder.build()).execute();
                        callback.onResponse(response);
                    } catch (Exception e) {
                        boolean timedOut = false;
                        // Only an InterruptedIOException whose message lowercases to exactly
                        // timeout counts. Example: Timeout qualifies, but timeout after 10s does
                        // not, and that failure goes straight to onFailure.
                        if (e instanceof InterruptedIOException) {
                            String msg = e.getMessage();
                            String lower = msg != null ? msg.toLowerCase(Locale.ROOT) : null;
                            timedOut = "timeout".equals(lower);
                        }
                        if (timedOut) {
                            // A timeout is retried once
                            try {
                                // The retry reuses the same builder, so headers and body are
                                // identical; a second failure of any kind goes to onFailure.
                                response = client.newCall(builder.build()).execute();
                                callback.onResponse(response);
                            } catch (Exception retryException) {
                                callback.onFailure(retryException);
                            } finally {
                                if (response != null) {
                                    response.close();
                                }
                            }
                        } else {
                            callback.onFailure(e);
                        }
                    } finally {
                        if (response != null) {
                            response.close();
                        }
                    }
                    return;
                }
            }
        } catch (Throwable th) {
            // Exceptions thrown anywhere in run, including from the callbacks, reach the running
            // thread unchanged.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable unchecked, so run() needs no throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
