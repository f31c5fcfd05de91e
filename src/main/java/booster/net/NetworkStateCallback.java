/*
 * Responds to connectivity changes from ConnectivityManager. When a network becomes available it
 * asks BoosterManager to fetch its setup config, but only while initState equals -1. When the
 * network is lost or never becomes available, it shuts down the BoosterService held by
 * NetworkChecker. If no service is held, nothing happens.
 */
package booster.net;

import android.net.ConnectivityManager;
import android.net.Network;

import app.booster.BoosterManager;

import com.zaldetro.booster.sdk.BoosterService;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback
{
	@Override
	public final void onAvailable(Network network) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(network, "network");
		super.onAvailable(network);
		BoosterManager boosterManager = BoosterManager.INSTANCE;
		// Any other initState value leaves availability events without effect.
		if (BoosterManager.initState == -1) {
			BoosterManager.fetchSetupConfig(null, "network callback", 4);
		}
	}

	@Override
	public final void onLost(Network network) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(network, "network");
		super.onLost(network);
		BoosterService boosterService = NetworkChecker.boosterService;
		if (boosterService != null) {
			boosterService.shutdown();
		}
	}

	@Override
	public final void onUnavailable() {
		super.onUnavailable();
		BoosterService boosterService = NetworkChecker.boosterService;
		if (boosterService != null) {
			boosterService.shutdown();
		}
	}
}
