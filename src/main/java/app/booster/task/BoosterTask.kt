/*
 * Runs one deferred action picked by kind, casting target and payload to the types that action
 * needs, so a task built with mismatched arguments fails with ClassCastException when it runs.
 * Kind 5 is the main path: it shows an ongoing foreground notification, starts the Xray core from
 * the booster root directory, establishes the VPN tun, then starts the socks tunnel. After each
 * stage that succeeds it sets BoosterManager.startStep to 30, 40 and then 50, and calls
 * tryStartAcc each time. A failed stage calls BoosterManager.onStartFailed with its own code. The
 * other kinds deliver upload results, run work under a lock, report failures to listeners, or
 * submit to ProbeManager.
 */
package app.booster.task

import XrayCore.XrayCore
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import androidx.core.os.HandlerCompat
import app.booster.ActionTask
import app.booster.BoosterConfig
import app.booster.BoosterManager
import app.coordinator.ViewCompatHelper
import app.feedback.util.TaggedAdapter
import app.receiver.DelayedInstallTask
import app.receiver.ReleasableLock
import booster.net.EventReporter
import com.zaldetro.booster.sdk.BoosterService
import com.zaldetro.booster.sdk.tuns.SocksTun
import androidx.core.content.res.ResourcesCompat
import java.io.File
import java.io.IOException
import java.util.Random
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import engine.ProbeManager
import log.upload.UploadRequest
import core.ServerSession
import kotlin.jvm.internal.Ref
import androidx.collection.ArraySet
import okhttp3.Call
import okhttp3.Response

/**
 * Runnable that performs one of several deferred booster actions, selected by [kind].
 *
 * @property target object the action works on
 * @property kind which action to run
 * @property payload argument of the action
 */
class BoosterTask(val target: Any?, val kind: Int, val payload: Any) : Runnable {

  /**
   * Builds a kind 1 task, so run() passes the response to the upload request held in the adapter's
   * payload.
   */
  constructor(target: TaggedAdapter, request: Call, payload: Response) : this(target, 1, payload)

  /**
   * Each branch casts with "as" before acting, so the casts double as argument checks for that
   * kind.
   */
  override fun run() {
    when (kind) {
      0 -> {
        // Kind 0 hands a retrieved typeface to the font callback.
        target as ResourcesCompat.FontCallback
        payload as Typeface
        target.onFontRetrieved(payload)
      }

      1 -> {
        target as TaggedAdapter
        payload as Response
        try {
          // Any exception while handling the response reaches the callback as onError with its
          // string; with a null callback the error goes nowhere.
          UploadRequest.handleResponse(target.payload as UploadRequest, payload)
        } catch (e: Exception) {
          (target.payload as UploadRequest).callback?.onError(e.toString())
        }
      }

      // Kind 2 reports a network failure by passing the IOException's string to the upload
      // callback's onError.
      2 -> {
        target as TaggedAdapter
        payload as IOException
        (target.payload as UploadRequest).callback?.onError(payload.toString())
      }

      3 -> {
        target as ReleasableLock
        payload as Runnable
        // The finally block releases the lock even if the payload throws, and the exception still
        // propagates to the caller.
        try {
          payload.run()
        } finally {
          target.release()
        }
      }

      // Kind 4 schedules a DelayedInstallTask on the main looper after a random delay.
      4 -> {
        payload as Context
        val handler = when {
          // On API 28 and later the handler posts asynchronous messages, which sync barriers do
          // not hold back.
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
            HandlerCompat.createAsync(Looper.getMainLooper())
          }

          else -> {
            @Suppress("DEPRECATION")
            Handler(Looper.getMainLooper())
          }
        }
        // Math.max(1000, 1) is 1000, so nextInt yields 0 to 999 and the delay is 5000 to 5999 ms;
        // for example 437 gives 5437 ms.
        val delayed = Random().nextInt(Math.max(1000, 1)) + 5000
        handler.postDelayed(DelayedInstallTask(payload, 1), delayed.toLong())
      }

      5 -> {
        // Kind 5 starts acceleration for the service in payload; a null intent makes it do
        // nothing.
        target as Intent?
        payload as BoosterService
        if (target != null) {
          /////////////////////////////////////////////////////
          // Build notification
          val pkg = target.getStringExtra("game")
          // A true "global" extra sends every app except this one through the tunnel, whatever
          // "game" holds.
          val isGlobal = target.getBooleanExtra("global", false)
          // Extra packages join the game in the allow list; a missing extra counts as an empty
          // list.
          val skips = target.getStringArrayListExtra("ext_pkg") ?: emptyList<String>()
          val title: CharSequence? = BoosterConfig.notificationTitle
          val context = payload.applicationContext
          val sdkInt = Build.VERSION.SDK_INT
          // The channel id comes from the package name, so repeated starts reuse one channel.
          val channelId = payload.packageName + ".ServiceNotification"
          val channel = NotificationChannel(channelId, "Booster Service", 2)
          (payload.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .createNotificationChannel(channel)
          val actions = ArrayList<Any>()
          val persons = ArrayList<Any>()
          val invisibleActions = ArrayList<Any?>()
          // A blank Notification supplies the default field values that the builder copies below.
          val n = Notification()
          n.`when` = System.currentTimeMillis()
          n.audioStreamType = -1
          var people = ArrayList<String>()
          val contentTitle =
            if (title != null && title.length > 5120) title.subSequence(0, 5120) else title
          // These two flags are read back below into setOngoing(true) and setOnlyAlertOnce(true).
          n.flags = n.flags or Notification.FLAG_ONGOING_EVENT or Notification.FLAG_ONLY_ALERT_ONCE
          // A fresh random UUID becomes the shortcut id, so each start uses a different id.
          val notifId = UUID.randomUUID().toString()
          val extras = Bundle()
          val b = Notification.Builder(context, channelId)

          b.setWhen(n.`when`).setSmallIcon(n.icon, n.iconLevel)
            .setContent(n.contentView).setTicker(n.tickerText, null).setVibrate(n.vibrate).setLights(n.ledARGB, n.ledOnMS, n.ledOffMS).setOngoing((n.flags and Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((n.flags and Notification.FLAG_ONLY_ALERT_ONCE) != 0).setAutoCancel((n.flags and Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(n.defaults).setContentTitle(contentTitle).setContentText(null).setContentInfo(null).setContentIntent(null).setDeleteIntent(n.deleteIntent).setFullScreenIntent(null, (n.flags and Notification.FLAG_HIGH_PRIORITY) != 0).setNumber(0).setProgress(0, 0, false)
          b.setLargeIcon(null as Icon?)
          b.setSubText(null).setUsesChronometer(false).setPriority(2)
          if (actions.isNotEmpty()) throw ClassCastException()
          b.setShowWhen(true)
          b.setLocalOnly(false)
          b.setGroup(null)
          b.setSortKey(null)
          b.setGroupSummary(false)
          b.setCategory(null)
          b.setColor(0)
          b.setVisibility(0)
          b.setPublicVersion(null)
          b.setSound(n.sound, n.audioAttributes)
          if (sdkInt < Build.VERSION_CODES.P) {
            val resolvedPeople = ArrayList<String>(persons.size)
            if (persons.isNotEmpty()) throw ClassCastException()
            val merged = ArraySet<String>(people.size + resolvedPeople.size)
            merged.addAll(resolvedPeople)
            merged.addAll(people)
            people = ArrayList(merged)
          }
          if (!people.isEmpty()) {
            for (person in people) b.addPerson(person)
          }
          val extender: Bundle?
          if (invisibleActions.size > 0) {
            extender = Bundle()
            val carExtensions = extender.getBundle("android.car.EXTENSIONS") ?: Bundle()
            val carExtensionsN = Bundle(carExtensions)
            val invisibleBundle = Bundle()
            if (invisibleActions.size > 0) {
              if (invisibleActions[0] == null) throw NullPointerException()
              throw ClassCastException()
            }
            carExtensions.putBundle("invisible_actions", invisibleBundle)
            carExtensionsN.putBundle("invisible_actions", invisibleBundle)
            extender.putBundle("android.car.EXTENSIONS", carExtensions)
            extras.putBundle("android.car.EXTENSIONS", carExtensionsN)
          } else {
            extender = null
          }
          // With no invisible actions the extender is null, so no extra bundle is set.
          b.setExtras(extender)
          b.setRemoteInputHistory(null as Array<CharSequence>?)
          b.setBadgeIconType(0)
          b.setSettingsText(null)
          b.setShortcutId(notifId)
          b.setTimeoutAfter(0L)
          b.setGroupAlertBehavior(0)
          // Channel notifications stay silent
          if (!TextUtils.isEmpty(channelId)) {
            // channelId always has the ".ServiceNotification" suffix, so this always clears sound,
            // defaults, lights and vibration.
            b.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null)
          }
          if (sdkInt >= Build.VERSION_CODES.P) {
            if (persons.isNotEmpty()) throw ClassCastException()
          }
          if (sdkInt >= Build.VERSION_CODES.Q) {
            b.setAllowSystemGeneratedContextualActions(true)
            b.setBubbleMetadata(null)
          }
          // The notification is built before startForeground, which needs it to promote the
          // service.
          val notification = b.build()
          /////////////////////////////////////////////////////////////////////////////
          // 以前台服务方式运行，并显示通知
          payload.startForeground(111088, notification)
          /////////////////////////////////////////////////////////////////////////////
          // Xray初始化
          if (!ProbeManager.loader.isLoaded()) { // check if so has load
            // Without the native library loaded, Xray is never started; the failure is reported
            // and the service stops.
            BoosterManager.onStartFailed(10020, "Have not loaded so")
            payload.stopSelf()
          } else {
            val assetPath = BoosterConfig.getRootDir().absolutePath
            val configPath = File(BoosterConfig.getRootDir(), "config.json").absolutePath
            // start returns an error text, and an empty string means success; the last argument is
            // 67108864 (64 × 1024 × 1024).
            val ret = XrayCore.start(
              assetPath, configPath, 64 * 1024 * 1024L
            )
            if (ret.isNotEmpty()) {
              Log.e("BoosterService", ret)
              // Marks the service not running and stops it before reporting failure code 10040
              // with Xray's message.
              payload.running = false
              payload.stopSelf()
              //启动失败
              BoosterManager.onStartFailed(10040, "Xray local server start failed: $ret")
            } else {
              // Step 30 records that Xray is up; tryStartAcc is called after each step value is
              // set.
              BoosterManager.startStep = 30
              BoosterManager.tryStartAcc()
              Log.i("BoosterService", "Xray start success!")
              /////////////////////////////////////////////////////////////////////////////
              // Xray 启动后 定义VPN网络拦截参数
              val builder = payload.Builder()
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29 and later the helper clears the metered flag on the builder.
                ViewCompatHelper.disableMetered(builder)
              }
              builder.setMtu(BoosterConfig.mtu)
              builder.setSession("game-booster")
              builder.addAddress(BoosterConfig.tunAddress, BoosterConfig.tunPrefixLength)

              // dns addresses
              builder.addDnsServer(BoosterConfig.dnsPrimary)
              builder.addDnsServer(BoosterConfig.dnsSecondary) // fallback

              // ipv6
              if (BoosterConfig.ipv6Enabled) {
                builder.addAddress(BoosterConfig.tunAddressV6, BoosterConfig.tunPrefixLengthV6)
                builder.addDnsServer(BoosterConfig.dnsPrimaryV6)
                builder.addDnsServer(BoosterConfig.dnsSecondaryV6) // fallback
                // A "::" route with prefix 0 sends all IPv6 traffic into the tun.
                builder.addRoute("::", 0)
              }

              // ipv4 route
              builder.addRoute("0.0.0.0", 0)
              // Android rejects allowed and disallowed apps on the same builder, so exactly one
              // branch runs; excluding this package keeps the app's own connections outside the
              // tunnel.
              if (pkg.isNullOrEmpty() || isGlobal) {
                builder.addDisallowedApplication(payload.applicationContext.packageName)
              } else {
                // The set drops duplicates; game "a" with skips ["a", "b"] allows exactly "a" and
                // "b".
                val pkgs = setOf(pkg as String) + skips
                pkgs.forEach { p -> builder.addAllowedApplication(p) }
              }
              /////////////////////////////////////////////////////////////////////////////
              // 通过builder建立VPN通道，建立好后通过BoosterService 中的变量 tunFd 可以获取此通道
              payload.tunFd = builder.establish()
              // establish returns null when the VPN is not prepared or permission was revoked;
              // then only the running flag and failure code 10050 record it.
              if (payload.tunFd == null) {
                payload.running = false
                Log.e("BoosterService", "tun#establish failed")
                BoosterManager.onStartFailed(10050, "vpn tun establish failed")
              } else {
                BoosterManager.startStep = 40
                BoosterManager.tryStartAcc()
                // 启动 Socks 服务
                /////////////////////////////////////////////////////////////////////////////
                // 回调BoosterService 的变量 running, 成为true,标志加速成功
                if (SocksTun.INSTANCE.start(payload.tunFd!!)) {
                  Log.i("BoosterService", "Socks connect success")
                  payload.running = true
                  BoosterManager.startStep = 50
                  BoosterManager.tryStartAcc()
                  // 加速成功时间
                  val time = SystemClock.elapsedRealtime() - BoosterManager.startTime
                  EventReporter.INSTANCE.reportEvent(
                    "huhubooster.startacc_success",
                    mapOf("booster_cost_time" to time)
                  )
                  // Posts an ActionTask of kind 6 to the main thread after success is recorded.
                  BoosterManager.mainHandler
                    .post(ActionTask(6))
                  // Clears the in-progress flag and any pending start result once acceleration
                  // runs.
                  BoosterManager.accRunning = false
                  BoosterManager.startAccRes = null
                  if (!BoosterConfig.enabled) {
                    Log.d("BoosterService", "probe is disable.")
                  } else {
                    payload.state = 0
                    // Any earlier executor is shut down first, so only one revokeTask schedule
                    // runs; the first run comes after 8 s, and each later run comes
                    // intervalSeconds after the previous one finishes.
                    payload.executor?.shutdownNow()
                    val service = Executors.newScheduledThreadPool(1)
                    payload.executor = service
                    service.scheduleWithFixedDelay(
                      payload.revokeTask, 8L, BoosterConfig.intervalSeconds, TimeUnit.SECONDS
                    )
                  }
                } else {
                  //启动失败
                  BoosterManager.onStartFailed(10060, "socks start failed")
                  // Socks failure reports code 10060 but leaves running false and the service
                  // alive.
                  Log.i("BoosterService", "Socks connect failed")
                }
              }
            }
          }
        }
      }

      // Kind 6 sends the failure code from the IntRef and the message as an onAccFailure event; a
      // null accelerator or sink sends nothing.
      6 -> {
        target as Ref.IntRef
        payload as String
        BoosterManager.accelerator?.let {
          it.sink?.success(
            mapOf(
              "event" to "onAccFailure",
              "code" to target.element,
              "msg" to payload,
            ),
          )
        }
      }

      7 -> {
        target as ProbeManager
        payload as String
        // Kind 7 submits the payload string to the probe manager with the flag set to true.
        target.submit(payload, true)
      }

      else -> {
        // Any other kind reports the IOException to the server session's listener.
        target as ServerSession
        payload as IOException
        target.listener.onFailure(payload)
      }
    }
  }
}
