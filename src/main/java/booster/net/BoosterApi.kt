package booster.net

import android.os.Build
import app.api.HeaderProviderHolder
import app.api.HttpCallback
import app.booster.BoosterManager
import app.booster.GameInfoCallback
import app.booster.PingCallback
import app.booster.StartAccCallback
import app.booster.StopAccCallback
import com.zaldetro.booster.sdk.dto.Status

/**
 * The booster API: every request is a JSON post to the setup url, with the command named in the
 * X-CMD header and the common parameters in the body.
 */
object BoosterApi {
    /** The status code of a reply whose session id is unknown or expired. */
    const val AUTH_REQUIRED = 401

    @JvmStatic
    fun getEndpoint(): String = BoosterManager.setupConfig?.url ?: ""

    /** App and SDK identity; with [withDevice] also the OS version and device model. */
    @JvmStatic
    fun getCommonParams(withDevice: Boolean): Map<String, Any> {
        val params = linkedMapOf<String, Any>(
            "sdk_version" to "1.0.2-alpha4",
            "app_id" to BoosterManager.appId,
            "host_app" to BoosterManager.appName,
            "app_version" to BoosterManager.appVersion,
            "platform" to "android",
        )
        if (withDevice) {
            params["os_version"] = Build.VERSION.RELEASE ?: ""
            params["device_model"] = Build.MODEL ?: ""
        }
        return params
    }

    /** The server handled the request; an auth-required reply counts, its caller re-authenticates. */
    @JvmStatic
    fun isSuccess(status: Status?): Boolean = status != null && (status.code == 0 || status.code == AUTH_REQUIRED)

    @JvmStatic
    fun isAuthRequired(status: Status?): Boolean = status?.code == AUTH_REQUIRED

    /** Verifies the token; a success stores the new session id before [callback] hears it. */
    fun authenticate(token: String?, callback: (Boolean, String?) -> Any?) {
        post("LoginVerify", mapOf("token" to token), ApiReplyListener(0, callback, false))
    }

    fun getGameInfo(sessionId: String?, isAuth: Boolean, callback: GameInfoCallback) {
        post("GetGameInfo", mapOf("session_id" to sessionId), ApiReplyListener(1, callback, isAuth))
    }

    fun startGameAccelerate(gameId: String, region: String, nodeName: String, sessionId: String?, isAuth: Boolean, callback: StartAccCallback) {
        post(
            "StartGameAccelerate",
            mapOf("session_id" to sessionId, "game_id" to gameId, "package_name" to region, "node_id" to nodeName),
            StartAccelerateListener(callback, isAuth, gameId, region, nodeName)
        )
    }

    fun ping(gameId: String, nodes: Array<String>, sessionId: String?, isAuth: Boolean, callback: PingCallback) {
        post(
            "Ping",
            mapOf("session_id" to sessionId, "game_id" to gameId, "nodes" to nodes.toList()),
            PingResponseListener(callback, isAuth, gameId, nodes)
        )
    }

    fun stopGameAccelerate(sessionId: String?, isAuth: Boolean, callback: StopAccCallback) {
        post("StopGameAccelerate", mapOf("session_id" to sessionId), ApiReplyListener(2, callback, isAuth))
    }

    private fun post(cmd: String, params: Map<String, Any?>, callback: HttpCallback) {
        val body = HeaderProviderHolder.gson.toJson(getCommonParams(true) + params)
        HeaderProviderHolder.post(getEndpoint(), body, mapOf("X-CMD" to cmd), callback)
    }
}
