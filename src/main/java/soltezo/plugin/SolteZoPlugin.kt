/*
 * Connects a Flutter app to the native accelerator. The "soltezo" method channel sends each call
 * by name to onMethodCall, and two event channels carry acceleration status and ping results
 * through stream handlers built with this plugin. Most calls pass their work to the shared
 * BoosterManager state, BoosterApi or EventReporter, and answer Dart through small sender wrappers
 * around the Flutter Result. The activity binding kept by the ActivityAware callbacks supplies the
 * context, package manager and activity-result hooks. "setup" must run before the acceleration
 * calls, because it fills BoosterManager, picks the work directory, starts the monitor Scheduler
 * and binds BoosterService.
 */
package soltezo.plugin

import booster.net.BoosterApi
import booster.net.EventReporter
import appinfo.appVersionName
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import androidx.core.content.FileProvider
import app.booster.ActionTask
import app.booster.AuthCallback
import app.booster.BoosterConfig
import app.booster.BoosterManager
import app.booster.GameInfoCallback
import app.booster.StartAccCallback
import com.zaldetro.booster.sdk.BoosterService
import com.zaldetro.booster.sdk.dto.SetupConfig
import config.ConfigBuilder
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import core.BackoffState
import core.ErrorInfo
import monitor.Scheduler
import report.ReporterConfig
import app.api.AppContext
import app.api.HeaderProviderHolder

class SolteZoPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
  companion object {
    private const val TAG = "SolteZoPlugin"
  }

  private lateinit var channel: MethodChannel
  private var accStatusChannel: EventChannel?=null
  private var pingResultChannel: EventChannel?=null
  /**
   * Set only by onAttachedToActivity and onReattachedToActivityForConfigChanges, and the detach
   * callbacks leave it as it is. Any method call that reads it before an activity has attached
   * throws UninitializedPropertyAccessException.
   */
  lateinit var activityBinding: ActivityPluginBinding
  private lateinit var messenger: BinaryMessenger

  // ActivityAware Override Methods
  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activityBinding = binding
  }

  override fun onDetachedFromActivity() {
  }

  override fun onDetachedFromActivityForConfigChanges() {
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activityBinding = binding
  }

  /**
   * All three channels share one binary messenger. Each stream handler gets this plugin instance
   * when it is built, before Dart subscribes.
   */
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    messenger = flutterPluginBinding.binaryMessenger
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "soltezo")
    channel.setMethodCallHandler(this)

    // 加速状态通道
    accStatusChannel  = EventChannel(flutterPluginBinding.binaryMessenger, "soltezo/acc_status")
    accStatusChannel?.setStreamHandler(ProgressStreamHandler(this))

    // ping回调
    pingResultChannel = EventChannel(flutterPluginBinding.binaryMessenger, "soltezo/ping_result")
    pingResultChannel?.setStreamHandler(PingStreamHandler(this))
  }

  /**
   * Clears the handlers on the same three channels, so no call or subscription reaches this
   * instance after the engine detaches.
   */
  override fun onDetachedFromEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    accStatusChannel?.setStreamHandler(null)
    pingResultChannel?.setStreamHandler(null)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    // setup, startGameAccelerate and loginVerify send a positional list. Other calls send a single
    // value or a map, so this is null for them. The branches that index it assert non-null with
    // !!, so a non-list there throws, and a wrong element type fails its cast. A method name that
    // no branch matches gets no reply, because the when has no else.
    val arguments = call.arguments as? List<*>
    when (call.method) {
      "setup" -> {
        val appName = arguments!![0] as String
        val appVersion = arguments[1] as String
        val appId = arguments[2] as String
        val isDebug = arguments[3] as Boolean
        // Index 4 is an optional map. When it is present, both url and monitorUrl must be non-null
        // strings, or the !! and the casts throw. When it is absent or not a map, built-in default
        // endpoints are used.
        val setupConfig = (arguments[4] as? Map<*, *>)?.let {
          val url = it["url"]
          val monitorUrl = it["monitorUrl"]
          Log.i(TAG, "SetupConfig is no null url:$url , monitorUrl:$monitorUrl")
          SetupConfig(it["url"]!! as String, it["monitorUrl"]!! as String)
        } ?: SetupConfig("https://api.booster.example/trpc", "https://stat.booster.example")
        Log.i(
          TAG,
          "setup call , appId: $appName , appVersion: $appVersion, hostApp: $appId, isDebug: $isDebug, config: $setupConfig"
        )
        val context = activityBinding.activity.applicationContext
        val callback = ResultCallbackSender(result)
        // A repeated setup answers success at once and changes nothing. The flag is set only at
        // the end of this branch, so a setup that throws partway through can be tried again.
        if (BoosterManager.isInitialized) {
          callback.onResult("", true)
          return
        }
        EventReporter.INSTANCE.reportEvent("huhubooster.init", null)
        BoosterManager.context = context.applicationContext
        BoosterManager.mainHandler = Handler(context.mainLooper)
        BoosterManager.appName = appId
        BoosterManager.appId = appName
        BoosterManager.appVersion = appVersion
        BoosterManager.isDebug = isDebug
        BoosterManager.setupConfig = setupConfig
        context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        // If building the path from filesDir throws, a fixed path for this package under the user
        // data directory is used instead.
        try {
          BoosterConfig.workDir = File(context.filesDir.absolutePath + File.separator + "huhuBooster")
        } catch (e: Exception) {
          BoosterConfig.workDir = File("/data/user/0/" + context.packageName + "/files/huhuBooster")
        }
        if (!BoosterConfig.workDir.exists()) {
          BoosterConfig.workDir.mkdirs()
        }
        // 可用空间不足时改用缓存目录
        if (BoosterConfig.workDir.usableSpace <= 10L) {
          try {
            BoosterConfig.workDir = File(context.cacheDir.absolutePath + File.separator + "huhuBooster")
          } catch (e: Exception) {
            BoosterConfig.workDir = File("/data/user/0/" + context.packageName + "/cache/huhuBooster")
          }
          if (!BoosterConfig.workDir.exists()) {
            BoosterConfig.workDir.mkdirs()
          }
        }
        // The reporter configuration reads the BoosterManager values stored above, so those
        // assignments must come first.
        val monitorConfig = ConfigBuilder()
        val monitorUrl = BoosterManager.setupConfig?.monitorUrl ?: "https://stat.monitor.example"
        val appContext = BoosterManager.context
        val reporterConfig = ReporterConfig(0)
        reporterConfig.context = appContext
        reporterConfig.appId = BoosterManager.appId
        reporterConfig.serverUrl = monitorUrl
        reporterConfig.config = monitorConfig
        appContext.packageName
        // appVersionName is a shared top-level value that is filled once. A failed lookup stores
        // "none", which keeps later setups from repeating the lookup.
        if (appVersionName == null) {
          try {
            appVersionName = appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName
          } catch (e: Exception) {
            appVersionName = "none"
          }
        }
        reporterConfig.reportMode = 0
        reporterConfig.enabled = true
        // Locks on the Scheduler class object, so any other code that locks the same object cannot
        // run its init at the same time.
        synchronized(Scheduler::class.java) {
          Scheduler.getInstance().init(reporterConfig)
        }
        // BIND_AUTO_CREATE creates BoosterService if needed. BoosterManager.serviceConnection
        // receives the binder asynchronously, not during this call.
        context.bindService(
          Intent(context, BoosterService::class.java),
          BoosterManager.serviceConnection,
          Context.BIND_AUTO_CREATE
        )
        // On this path the Flutter result is replied to only through the callback passed to
        // fetchSetupConfig. This branch never answers it directly.
        BoosterManager.fetchSetupConfig(callback)
        BoosterManager.isInitialized = true
      }

      "getSupportGameList" -> {
        Log.i(TAG, "getSupportGameList call ")
        val callback = GameListSender(result)
        val token = AppContext.getAuthToken()
        val sessionId = AppContext.getSessionId()
        // Both values must be non-empty. Otherwise no request is made, and the reply is a failure
        // with an empty list.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(sessionId)) {
          EventReporter.INSTANCE.reportEvent("huhubooster.gameInfo", null)
          BoosterApi.getGameInfo(sessionId, true, GameInfoCallback(callback))
        } else {
          callback.sendGameList(
            false,
            "token or session_id is empty, token:$token, sessionId:$sessionId. Please login first",
            emptyList<Any>()
          )
        }
      }
      "startGameAccelerate" -> {
        // Expects [gameId as Int, package name, node id]. The node id is stored as the region.
        val gameId = arguments!![0] as Int
        val packageName = arguments[1] as String
        val nodeId = arguments[2] as String
        Log.i(
          TAG,
          "startGameAccelerate call gameId: $gameId, packageName: $packageName, region: $nodeId"
        )
        // The game fields are stored, the start event is reported and ActionTask(1) is posted
        // before the inputs are checked. A rejected request then goes through onStartFailed with
        // code 10001.
        BoosterManager.accRunning = true
        BoosterManager.region = nodeId
        BoosterManager.gameKey = packageName
        BoosterManager.gameId = gameId.toString()
        EventReporter.INSTANCE.reportEvent(
          "huhubooster.startacc",
          mapOf(
            "game_uid" to BoosterManager.gameId,
            "package_name" to BoosterManager.gameKey,
            "node_id" to BoosterManager.region
          )
        )
        BoosterManager.mainHandler.post(ActionTask(1))
        if (!TextUtils.isEmpty(nodeId) && !TextUtils.isEmpty(packageName) && gameId != 0) {
          // 服务尚未连接时等待连接后再启动加速
          if (BoosterManager.initState == -1) {
            // Starts fetchSetupConfig with a StartAccCallback that holds the elapsed-realtime
            // start time, a fresh ErrorInfo and a BackoffState whose delay begins at 1000 ms. When
            // initState is anything else, ActionTask(4) runs right away on the worker executor.
            val startTime = SystemClock.elapsedRealtime()
            val retryCount = ErrorInfo()
            val retryDelay = BackoffState()
            retryDelay.delay = 1000L
            BoosterManager.fetchSetupConfig(StartAccCallback(retryCount, startTime, retryDelay), "start acc")
          } else {
            BoosterManager.worker.execute(ActionTask(4))
          }
        } else {
          Log.w("HuHuSolteZo", "regionId or gamePkgName is empty, can't start game accelerate")
          BoosterManager.onStartFailed(10001, "regionId or gamePkgName or gameId is empty")
        }
        // Replies true whether the start was queued or rejected. The real outcome reaches Dart
        // through other paths such as onStartFailed, not through this result.
        result.success(true)
      }
      "startAccPing" -> {
        Log.i(TAG, "startAccPing call")
        // Pinging needs a set region and a bound service that reports running. A null service
        // counts as not running.
        if (!TextUtils.isEmpty(BoosterManager.region) && BoosterManager.boosterService?.running == true) {
          // Any earlier ping executor is shut down first, so repeated calls leave only one
          // schedule. The new single-thread pool runs ActionTask(3) at once, then again 10 s after
          // each run ends.
          BoosterManager.pingExecutor?.shutdownNow()
          val service: ScheduledExecutorService? = Executors.newScheduledThreadPool(1)
          BoosterManager.pingExecutor = service
          service?.scheduleWithFixedDelay(ActionTask(3), 0L, 10L, TimeUnit.SECONDS)
        } else {
          Log.w("HuHuSolteZo", "region is empty or game is not accelerating, can't start ping")
          // The reason for refusing is pushed only if a pingResultSender exists. The method result
          // is true in both cases.
          BoosterManager.pingResultSender?.sendPingResult(
            0,
            "region is empty or game is not accelerating, region:${BoosterManager.region}, isAcc:${BoosterManager.boosterService?.running ?: false}",
            false
          )
        }
        result.success(true)
      }

      "stopAccPing" ->{
        Log.i(TAG, "stopAccPing call")
        // Interrupts any running ping task and drops the reference, so the next startAccPing
        // builds a new executor. With no executor, the call does nothing.
        BoosterManager.pingExecutor?.shutdownNow()
        BoosterManager.pingExecutor = null
        result.success(true)
      }
      "loginVerify" -> {
        val userId = arguments!![0] as String
        val token = arguments[1] as String
        Log.i(TAG, "loginVerify call , userId: $userId")
        val callback = ResultSender(result)
        // An empty token fails before any network call. Otherwise AuthCallback sends the reply
        // once authentication finishes.
        if (TextUtils.isEmpty(token)) {
          callback.sendResult("token is empty string", false)
          return
        }
        EventReporter.INSTANCE.reportEvent("huhubooster.auth", null)
        BoosterApi.authenticate(token, AuthCallback(userId, token, callback))
      }

      "startAcc" -> {
        // Takes a bare package name, not a list. The launch happens from the application context,
        // which is why FLAG_ACTIVITY_NEW_TASK is needed. A package without a launch intent is
        // skipped without error, and the reply is null either way.
        val gamePkgName = call.arguments as String
        val pm = activityBinding.activity.applicationContext.packageManager
        val intent = pm!!.getLaunchIntentForPackage(gamePkgName!!)
        if (intent != null) {
          Log.i(TAG, "start app $gamePkgName")
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          activityBinding.activity.applicationContext.startActivity(intent)
        }
        result.success(null)
      }

      "vpn_prepare" -> {
        Log.i(TAG, "vpn_prepare call ")
        // prepare returns null when this app already holds VPN consent, so the reply is true with
        // no UI. Otherwise the system consent activity is started with request code 0.
        val vpnIntent: Intent? = VpnService.prepare(activityBinding.activity.applicationContext)
        if (vpnIntent != null) {
          lateinit var listener: PluginRegistry.ActivityResultListener
          // The listener is declared lateinit first so the lambda can refer to itself and
          // unregister after the result of its request (code 0), which keeps it from answering a
          // later request. Other results are left to their owners.
          listener = PluginRegistry.ActivityResultListener { requestCode, resultCode, _ ->
            if (requestCode != 0) return@ActivityResultListener false
            activityBinding.removeActivityResultListener(listener)
            result.success(resultCode == Activity.RESULT_OK)
            true
          }
          activityBinding.addActivityResultListener(listener)
          activityBinding.activity.startActivityForResult(vpnIntent, 0)
        } else {
          result.success(true)
        }
      }

      "isInstalled" -> {
        val pkgName = call.arguments as String
        val pm = activityBinding.activity.applicationContext.packageManager
        try {
          // Throws NameNotFoundException for a package that is absent, or that is hidden by
          // package visibility rules on newer Android versions. Either case replies false.
          pm.getPackageInfo(pkgName, 0)
          result.success(true)
          Log.i(TAG, "$pkgName founded")
          return
        } catch (e: PackageManager.NameNotFoundException) {
          Log.i(TAG, "$pkgName no found")
        } catch (e: java.lang.Exception) {
          Log.i(TAG, "getPackageInfo exception ", e)
        }
        result.success(false)
      }

      "installApk" -> {
        // The reply only says whether the file exists, not whether it was installed. The URI comes
        // from the FileProvider whose authority is this package name plus ".fileProvider", so a
        // manifest entry with that authority must exist or getUriForFile throws.
        val path = call.arguments as String;
        val apk = File(path);
        val canInstall: Boolean = apk.exists();
        if (canInstall) {
          val intent = Intent(Intent.ACTION_VIEW);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          val apkUri = FileProvider.getUriForFile(
            activityBinding.activity.applicationContext,
            activityBinding.activity.applicationContext.packageName + ".fileProvider", apk);
          intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
          activityBinding.activity.startActivity(intent);
        }
        result.success(canInstall)
      }

      "setRequestHeaderProvider" -> {
        // An unchecked cast, so a non-map argument throws here. Each call wraps the whole map and
        // replaces the payload held by HeaderProviderHolder.
        val headers = call.arguments as Map<String, String>
        Log.i(TAG, "setRequestHeaderProvider call , " + headers)
        HeaderProviderHolder.payload = ResultPayload(headers);
        result.success(true)
      }

      "stopGameAccelerate" -> {
        Log.i(TAG, "stopGameAccelerate call")
        // When no service is bound, this only replies true.
        BoosterManager.boosterService?.shutdown()
        result.success(true)
      }
    }
  }
}
