/*
 * Bridges the mtp_feedback Flutter method channel to the Android-side feedback code.
 * onAttachedToEngine must run first, because it stores the application context that setup,
 * sendFeedback, getDeviceId and getDeviceName need. setup enables the shared FeedbackLogger once
 * and registers a SetupListener under its key; sendFeedback and checkIfNeedUploadLog then read
 * that registration to fill their upload parameters. sendFeedback hands its work and result to a
 * FeedbackUploadTask on a new thread, while the other methods answer on the calling thread.
 */
package app.feedback;

import app.feedback.util.FeedbackUtils;
import app.feedback.util.KeyedExecutor;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import kotlin.jvm.internal.Intrinsics;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import logging.LogConfig;
import logging.LoggerBase;
import app.feedback.collect.FeedbackLogger;
import app.coordinator.MultiTypeWrapper;
import log.upload.UploadRequest;

public final class MtpFeedbackPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    public MethodChannel channel;
    /**
     * Set in onAttachedToEngine; until then, methods that use it throw an uninitialized-property
     * exception.
     */
    public Context context;
    /**
     * Cached by getDeviceId after its first successful read, and null until then.
     */
    public String deviceId;
    /**
     * Folder from the last setup call; FeedbackUploadTask writes its logcat file here, or picks a
     * fallback when this is null.
     */
    public String logFolderPath;
    /**
     * Stored by updateUid, with a null argument stored as the empty string.
     */
    public String uid = "";

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public final void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        Intrinsics.checkNotNullParameter(activityPluginBinding, "binding");
        activityPluginBinding.getActivity();
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        MethodChannel methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "mtp_feedback");
        this.channel = methodChannel;
        methodChannel.setMethodCallHandler(this);
        // Uses the application context, so it outlives any single activity.
        this.context = flutterPluginBinding.getApplicationContext();
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public final void onDetachedFromActivity() {
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public final void onDetachedFromActivityForConfigChanges() {
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            // Detaching before attaching throws, because channel is then unset.
            methodChannel.setMethodCallHandler(null);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
        }
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(methodCall, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        if (Intrinsics.areEqual(methodCall.method, "setup")) {
            String appId = (String) methodCall.argument("appId");
            String folderPath = (String) methodCall.argument("logFolderPath");
            // logFolderPath is updated on every setup call, even after the logger is already
            // enabled.
            this.logFolderPath = folderPath;
            LogConfig logConfig = new LogConfig('\0', 0);
            logConfig.appId = appId;
            logConfig.logFolderPath = folderPath;
            LoggerBase loggerBase = FeedbackLogger.getInstance(null);
            Context context = this.context;
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            SetupListener listener = new SetupListener(logConfig, this);
            FeedbackLogger feedbackLogger = (FeedbackLogger) loggerBase;
            // Only the first setup registers anything; later calls keep the first listener and its
            // config.
            if (!feedbackLogger.enabled) {
                FeedbackUtils.appContext = context.getApplicationContext();
                feedbackLogger.appId = "";
                // Registers the listener under the same empty key just given to
                // feedbackLogger.appId, which is where uploads look it up through
                // KeyedExecutor.forKey(appId).
                KeyedExecutor.forKey("").feedbackManager = listener;
                feedbackLogger.enabled = true;
                KeyedExecutor.forKey(feedbackLogger.appId).requireFeedbackManager();
            }
            // Answers true even when registration was skipped because the logger was already
            // enabled.
            result.success("true");
            return;
        }
        if (Intrinsics.areEqual(methodCall.method, "updateUid")) {
            String newUid = (String) methodCall.argument("uid");
            if (newUid == null) {
                newUid = "";
            }
            this.uid = newUid;
            result.success("true");
            return;
        }
        if (Intrinsics.areEqual(methodCall.method, "sendFeedback")) {
            String fbType = (String) methodCall.argument("fbType");
            String content = (String) methodCall.argument("content");
            // Logcat capture and upload block, so they run on a new thread, and result is answered
            // from that work rather than here.
            FeedbackUploadTask task = new FeedbackUploadTask(this, fbType, content, result);
            new Thread(task).start();
            return;
        }
        if (Intrinsics.areEqual(methodCall.method, "checkIfNeedUploadLog")) {
            LoggerBase loggerBase = FeedbackLogger.getInstance(null);
            FeedbackLogger feedbackLogger = (FeedbackLogger) loggerBase;
            if (feedbackLogger.enabled) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                long lastTime = feedbackLogger.lastTime;
                // Throttles to one request per 120000 ms of elapsedRealtime, and a lastTime of
                // zero or less means no request yet. Example: lastTime 10000 at now 100000 gives a
                // gap of 90000 and skips; at now 130000 the gap is 120000, so it posts.
                // sendFeedback also stamps lastTime.
                if (lastTime <= 0 || elapsedRealtime - lastTime >= 120000) {
                    feedbackLogger.lastTime = elapsedRealtime;
                    String appId = feedbackLogger.appId;
                    MultiTypeWrapper wrapper = new MultiTypeWrapper(1, feedbackLogger);
                    HashMap params = new HashMap();
                    // The parameters set here are only uid, deviceType, appId and the two version
                    // values, with no feedback text, device string or log path.
                    UploadRequest request = new UploadRequest(params, wrapper, 3);
                    request.fileName = appId;
                    params.put("uid", FeedbackUtils.getOrCreateId(appId));
                    KeyedExecutor.forKey(appId).requireFeedbackManager();
                    params.put("deviceType", "2");
                    params.put("appId", (String) ((SetupListener) KeyedExecutor.forKey(appId).requireFeedbackManager()).config.appId);
                    params.put("appVersion", FeedbackUtils.getVersionName());
                    params.put("appVersionCode", FeedbackUtils.getVersionCode());
                    request.post();
                }
            }
            // Answers true whether or not an upload was started, and also when the logger is not
            // enabled.
            result.success("true");
            return;
        }
        if (Intrinsics.areEqual(methodCall.method, "getDeviceId")) {
            try {
                String cachedId = this.deviceId;
                // A cached id is returned at once. A failed read leaves deviceId null, so that
                // call answers null and the next call reads again.
                if (cachedId != null) {
                    result.success(cachedId);
                    return;
                }
                Context context = this.context;
                if (context == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                    throw null;
                }
                this.deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            } catch (Exception ignored) {
            }
            result.success(this.deviceId);
            return;
        }
        if (Intrinsics.areEqual(methodCall.method, "getDeviceModel")) {
            result.success(Build.BRAND + " " + Build.MODEL);
            return;
        }
        if (Intrinsics.areEqual(methodCall.method, "getSystemVersion")) {
            result.success(Build.VERSION.RELEASE);
            return;
        }
        // Any method name not handled above, other than getDeviceName, is answered with
        // notImplemented.
        if (!Intrinsics.areEqual(methodCall.method, "getDeviceName")) {
            result.notImplemented();
            return;
        }
        Context context = this.context;
        if (context != null) {
            // The device_name setting can be absent, and then null is returned.
            result.success(Settings.Global.getString(context.getContentResolver(), "device_name"));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
        Intrinsics.checkNotNullParameter(activityPluginBinding, "binding");
    }
}
