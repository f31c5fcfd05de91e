package booster.net

import android.net.ConnectivityManager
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

    /** True when there is a connected active network; false before the service was bound. */
    @JvmStatic
    fun isNetworkAvailable(): Boolean =
        this::connectivityManager.isInitialized && connectivityManager.activeNetworkInfo?.isConnected == true
}
