// Stand-in for the Android system's part in running BoosterService under Robolectric, which
// records bound and started services but runs none: this test application (robolectric.properties
// names it) binds BoosterService for real and delivers its start commands on the main looper.
// Every other intent goes to Robolectric as before.
package host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

public class ServiceHostApp extends Application {
    private static final String BOOSTER_SERVICE = "com.zaldetro.booster.sdk.BoosterService";
    private ServiceController<? extends Service> controller;
    private int startId;

    @Override
    public void onCreate() {
        super.onCreate();
        // The user has allowed this app's VPN before, so VpnService.prepare asks nothing.
        ShadowVpnService.setPrepareResult(null);
    }

    private static boolean isBooster(Intent intent) {
        return intent.getComponent() != null && BOOSTER_SERVICE.equals(intent.getComponent().getClassName());
    }

    private ServiceController<? extends Service> controller() {
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(BOOSTER_SERVICE).asSubclass(Service.class)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return controller;
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (!isBooster(intent)) {
            return super.bindService(intent, connection, flags);
        }
        ServiceController<? extends Service> service = controller();
        new Handler(Looper.getMainLooper()).post(() ->
                connection.onServiceConnected(intent.getComponent(), service.get().onBind(intent)));
        return true;
    }

    @Override
    public ComponentName startForegroundService(Intent intent) {
        if (!isBooster(intent)) {
            return super.startForegroundService(intent);
        }
        ServiceController<? extends Service> service = controller();
        new Handler(Looper.getMainLooper()).post(() -> service.withIntent(intent).startCommand(0, ++startId));
        return intent.getComponent();
    }
}
