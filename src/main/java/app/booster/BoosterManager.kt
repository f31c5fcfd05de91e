/*
 * Holds the process-wide state of one acceleration session and drives how it starts.
 * fetchSetupConfig posts a GetSetupConfig request, and its reply goes to SetupCallback.
 * tryStartAcc waits until startStep is 10 and the probe manager is ready, then calls
 * launchBooster. launchBooster picks a free local port, patches the saved config JSON with the
 * server address, user identity and inbound port, writes it to config.json and starts
 * BoosterService as a foreground service. onStartFailed reports the error, resets the step
 * counters, posts a BoosterTask to the main handler and clears the session.
 */
package app.booster

import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.zaldetro.booster.sdk.BoosterService
import com.zaldetro.booster.sdk.dto.Attrs
import com.zaldetro.booster.sdk.dto.GameInfo
import com.zaldetro.booster.sdk.dto.SetupConfig
import com.zaldetro.booster.sdk.dto.StartAccRes
import com.zaldetro.booster.sdk.dto.User
import com.zaldetro.booster.sdk.dto.Vnext
import app.booster.task.BoosterTask
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import booster.net.BoosterApi
import booster.net.EventReporter
import soltezo.plugin.PingResultSender
import soltezo.plugin.ProgressEventSender
import listener.SetupResultListener
import engine.ProbeManager
import app.api.AppContext
import app.api.HeaderProviderHolder
import booster.net.ApiReplyListener
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import kotlin.jvm.internal.Ref

internal object BoosterManager {
    /**
     * Both lateinit fields must be assigned before launchBooster or tryStartAcc runs, because
     * reading one unassigned throws.
     */
    @JvmStatic lateinit var context: Context
    @JvmStatic lateinit var mainHandler: Handler

    var appVersion = ""
    @JvmField var appId = ""
    @JvmField var isDebug = false
    @JvmField var appName = ""

    /**
     * A single thread runs submitted tasks one at a time, in the order they were submitted.
     */
    @JvmField val worker: ExecutorService = Executors.newSingleThreadExecutor()
    var pingExecutor: ScheduledExecutorService? = null
    var setupConfig: SetupConfig? = null

    @Volatile
    var isInitialized = false

    val serviceConnection = VpnConnection()

    @Volatile
    var started = false

    /**
     * launchBooster parses this as a JSON object and replaces it with the patched text, so a
     * string that is empty or not an object makes that parse throw.
     */
    var lastConfigJson = ""

    @Volatile
    @JvmField var region = ""

    @Volatile
    @JvmField var accelerator: ProgressEventSender? = null
    @JvmField var pingResultSender: PingResultSender? = null


    // -1 未初始化
    @Volatile
    @JvmField var initState: Int = -1

    @Volatile
    @JvmField var progress = 0

    /**
     * tryStartAcc launches only when this is 10, launchBooster sets it to 20 after writing the
     * config, and onStartFailed resets it to 0.
     */
    @Volatile
    @JvmField var startStep = 0

    @Volatile
    @JvmField var accRunning = false

    @Volatile
    @JvmField var gameKey = ""

    @Volatile
    @JvmField var gameId = ""

    @Volatile
    @JvmField var startAccRes: StartAccRes? = null

    @JvmField var startTime = 0L
    var globalValue = false
    @JvmField var lastPingReportTime = 0L


    /**
     * Keyed by gameKey. In launchBooster a missing key falls back to globalValue and sends no
     * ext_pkg extra.
     */
    @JvmField val gameInfoMap: MutableMap<String, GameInfo> = LinkedHashMap()

    @JvmStatic
    fun fetchSetupConfig(callback: SetupResultListener?, source: String = "setup", count: Int = 0) {
        // Moves initState off its uninitialised -1 before the request is sent.
        initState = 1
        EventReporter.INSTANCE.reportEvent("huhubooster.init_callapi", null)
        // With map plus, entries on the right replace common params that use the same key.
        val params = BoosterApi.getCommonParams(true) + mapOf(
            "app_id" to appId,
            "app_version" to appVersion,
            "is_debug" to isDebug,
        )

        // The X-CMD header names the operation, and the reply goes to SetupCallback, which carries
        // the caller's listener, source and count.
        HeaderProviderHolder.post(

            BoosterApi.getEndpoint(),
            HeaderProviderHolder.gson.toJson(params),
            mapOf("X-CMD" to "GetSetupConfig"),
            ApiReplyListener(3, SetupCallback(callback, source, count), false)
        )
    }

    var boosterService: BoosterService? = null


    fun launchBooster() {
        // Probes upward from BoosterConfig.port. A ServerSocket binds only if the port is free and
        // is then closed at once, while an IOException moves to the next port. For example, if
        // 1080 is taken and 1081 is free, the port ends at 1081.
        while (true) {
            try {
                val socket = ServerSocket(BoosterConfig.port)
                try {
                    socket.close()
                } catch (ignored: Exception) {
                }
                break
            } catch (ignored: IOException) {
                BoosterConfig.port++
            }
        }
        Log.i("NovaAccel", "local port is ${BoosterConfig.port}")

        // startAccRes must already be set, or this throws; onStartFailed sets it back to null.
        val res = startAccRes!!    // 确保不为空

        // Only the first outbound and its first vnext entry are rewritten. If any key along that
        // path is missing, patching is skipped without error.
        val json = JsonParser.parseString(lastConfigJson).asJsonObject
        if (json.has("outbounds")) {
            val outboundsArray = json.getAsJsonArray("outbounds")
            if (outboundsArray != null && outboundsArray.size() > 0) {
                val outbounds = outboundsArray[0].asJsonObject
                if (outbounds.has("settings")) {
                    val outSettings = outbounds.getAsJsonObject("settings")
                    if (outSettings.has("vnext")) {
                        val vnextArray = outSettings.getAsJsonArray("vnext")
                        if (vnextArray != null && vnextArray.size() > 0) {
                            val vnextParams = vnextArray[0].asJsonObject

                            // A non-empty BoosterConfig address or port override wins over
                            // client_config. portOverride must parse as an integer, or toInt
                            // throws.
                            val vnextBean =
                                HeaderProviderHolder.gson.fromJson(vnextParams, Vnext::class.java)!!.apply {
                                    this.address =
                                        if (BoosterConfig.address.isEmpty()) res.client_config.ip else BoosterConfig.address
                                    this.port =
                                        if (BoosterConfig.portOverride.isEmpty()) res.client_config.port else BoosterConfig.portOverride.toInt()

                                }

                            // The ping target follows whichever address was chosen above.
                            BoosterConfig.pingTarget = vnextBean.address
                            val dataUserId = AppContext.getUid()
                            // An existing first user gets its attrs, flow, id and email
                            // overwritten. Without users, a new list holding one user is built.
                            // Empty BoosterConfig values fall back to the uid, the account email
                            // or the default flow.
                            if (vnextBean.users != null && vnextBean.users?.size ?: 0 > 0) {
                                vnextBean.apply {
                                    this.users!![0].attrs = Attrs().apply {
                                        this.game = BoosterManager.gameId
                                        this.region = BoosterManager.region
                                        this.hostApp = BoosterManager.appId
                                    }
                                    this.users!![0].flow = BoosterConfig.flow.ifEmpty {
                                        "xtls-rprx-vision"
                                    }
                                    this.users!![0].id = BoosterConfig.userId.ifEmpty { dataUserId }
                                    this.users!![0].email = BoosterConfig.email.ifEmpty { AppContext.getEmail() }
                                }
                            } else {
                                vnextBean.users = ArrayList()
                                val user = User().apply {
                                    this.attrs = Attrs().apply {
                                        this.game = BoosterManager.gameId
                                        this.region = BoosterManager.region
                                        this.hostApp = BoosterManager.appId
                                    }
                                    this.id = BoosterConfig.userId.ifEmpty { dataUserId }
                                    this.flow = BoosterConfig.flow.ifEmpty {
                                        "xtls-rprx-vision"
                                    }

                                    this.email = BoosterConfig.email.ifEmpty { AppContext.getEmail() }

                                }
                                (vnextBean.users as MutableList<User>).add(user)
                            }

                            // The rebuilt bean replaces the first vnext element in place, so json
                            // now carries the patched values.
                            val jBean = HeaderProviderHolder.gson.toJsonTree(vnextBean, Vnext::class.java)
                            vnextArray.set(0, jBean)
                        }
                    }
                }
            }
        }


        // 处理 inbounds 的端口
        if (json.has("inbounds")) {
            val inboundsArray = json.getAsJsonArray("inbounds")
            if (inboundsArray != null && inboundsArray.size() > 0) {
                val inbounds = inboundsArray[0].asJsonObject
                // Remove then add forces the first inbound to listen on the port the probe loop
                // found.
                inbounds.remove("port")
                inbounds.add("port", JsonPrimitive(BoosterConfig.port))
            }
        }


        // The patched text is stored back so later readers see the final config, and then it is
        // written under the root dir.
        lastConfigJson = json.toString()

        File(BoosterConfig.getRootDir(), "config.json").writeText(lastConfigJson)
        startStep = 20
        mainHandler.post(ActionTask(2))

        val intent = Intent(context.applicationContext, BoosterService::class.java)
        intent.putExtra("game", gameKey)
        val gameInfo = gameInfoMap[gameKey]
        // The game's own global flag wins, and globalValue is used only when the game has no
        // GameInfo entry.
        intent.putExtra("global", gameInfo?.global ?: globalValue)
        gameInfo?.ext_pkg?.let {
            val bundle = ArrayList(it)
            intent.putStringArrayListExtra("ext_pkg", bundle)
        }
        context.applicationContext.startForegroundService(intent)
    }


    fun onStartFailed(code: Int, msg: String) {
        // accRunning is cleared at the end, so any call after the first failure returns here and
        // does nothing.
        if (!accRunning) {
            return
        }

        val error = Ref.IntRef().apply { this.element = code }
        // The IntRef is a mutable holder handed to BoosterTask. A message containing ENOSPC
        // replaces the incoming code with 10002.
        if (msg.contains("ENOSPC")) {
            error.element = 10002
        }

        EventReporter.INSTANCE.reportEvent(
            "huhubooster.startacc_fail",
            mapOf(
                "booster_msg" to msg,
                "booster_error_code" to error.element
            )
        )

        startStep = 0
        progress = 0

        // accRunning is still true here, so tryStartAcc posts ActionTask(5). startStep was just
        // set to 0, so its launch block is skipped.
        tryStartAcc()

        mainHandler.post(
            BoosterTask(
                error,
                6,
                msg
            )
        )

        accRunning = false
        startAccRes = null
    }

    fun tryStartAcc() {
        if (!accRunning) {
            return
        }

        mainHandler.post(ActionTask(5))

        // launchBooster sets startStep to 20 inside this lock, so a second caller waiting here
        // finds it no longer 10 and does not launch again.
        synchronized(this) {
            if (startStep == 10) {
                val pm = ProbeManager.instance

                if (pm.isReady) {
                    progress = 100
                    launchBooster()
                } else if (!pm.isReady && pm.state != 2 && pm.state != 3) {
                    pm.start("start acc")
                }
            }
        }
    }
}
