// Stand-in for the Android system's part in running BoosterService under Robolectric, which
// records bound and started services but runs none: this test application (robolectric.properties
// names it) binds BoosterService for real and delivers its start commands on the main looper.
// Every other intent goes to Robolectric as before.
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import com.zaldetro.booster.sdk.BoosterService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

public class ServiceHostApp extends Application {
    private ServiceController<BoosterService> controller;
    private int startId;

    @Override
    public void onCreate() {
        super.onCreate();
        // The user has allowed this app's VPN before, so VpnService.prepare asks nothing.
        ShadowVpnService.setPrepareResult(null);
    }

    private static boolean isBooster(Intent intent) {
        return intent.getComponent() != null && BoosterService.class.getName().equals(intent.getComponent().getClassName());
    }

    private ServiceController<BoosterService> controller() {
        if (controller == null) {
            controller = Robolectric.buildService(BoosterService.class).create();
        }
        return controller;
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (!isBooster(intent)) {
            return super.bindService(intent, connection, flags);
        }
        ServiceController<BoosterService> service = controller();
        new Handler(Looper.getMainLooper()).post(() ->
                connection.onServiceConnected(intent.getComponent(), service.get().onBind(intent)));
        return true;
    }

    @Override
    public ComponentName startForegroundService(Intent intent) {
        if (!isBooster(intent)) {
            return super.startForegroundService(intent);
        }
        ServiceController<BoosterService> service = controller();
        new Handler(Looper.getMainLooper()).post(() -> service.withIntent(intent).startCommand(0, ++startId));
        return intent.getComponent();
    }
}
