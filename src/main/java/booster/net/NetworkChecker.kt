package booster.net

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.zaldetro.booster.sdk.BoosterService

/**
 * Watches the network for the bound BoosterService: one NetworkStateCallback, registered while the
 * service is bound, and the availability check the start retries consult.
 */
object NetworkChecker {
    @JvmField
    @Volatile
    var boosterService: BoosterService? = null

    @JvmStatic
    lateinit var connectivityManager: ConnectivityManager

    /** Hands out the one callback, so that the one registered is the one unregistered. */
    object callbackProvider {
        private val callback by lazy { NetworkStateCallback() }

        fun create(): Any = callback
    }

    /** True when the active network has internet; false before the service was bound. */
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        if (!this::connectivityManager.isInitialized) {
            return false
        }
        val network = connectivityManager.activeNetwork ?: return false
        val caps = connectivityManager.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
