/*
 * Links the bound accelerator service to shared state: on connect it takes the service from the
 * BoosterBinder, stores it in BoosterManager and NetworkChecker, and registers a network callback.
 * On disconnect it clears those references and unregisters the callback.
 */
package app.booster

import android.content.ComponentName
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.IBinder
import android.util.Log
import booster.net.NetworkChecker
import booster.net.NetworkStateCallback

class VpnConnection : ServiceConnection {
    override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
        Log.i("HuHuSolteZo", "VpnService onServiceConnected")
        // The binder must be a BoosterBinder; any other binder throws ClassCastException here.
        var service = (iBinder as BoosterBinder).service
        BoosterManager.boosterService = service
        NetworkChecker.boosterService = BoosterManager.boosterService
        var connectivityManager = BoosterManager.context.getSystemService("connectivity") as ConnectivityManager
        NetworkChecker.connectivityManager = connectivityManager

        try {
            // Any exception from registering, the cast included, is swallowed, so the service
            // stays stored even without a callback.
            connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), NetworkChecker.callbackProvider.create() as NetworkStateCallback)
        } catch (e: Exception) {
            // registration failures are ignored
        }
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        Log.i("HuHuSolteZo", "VpnService onServiceDisconnected")
        BoosterManager.boosterService = null
        try {
            NetworkChecker.boosterService = null
            // The manager used here is the one NetworkChecker received at connect time.
            NetworkChecker.connectivityManager.unregisterNetworkCallback(NetworkChecker.callbackProvider.create() as NetworkStateCallback)
        } catch (e: Exception) {
            // unregistration failures are ignored
        }
    }
}
