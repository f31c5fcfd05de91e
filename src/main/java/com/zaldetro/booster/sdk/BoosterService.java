/*
 * VPN service that exposes a binder to clients and hands start and stop work to BoosterManager's
 * worker executor. A start command does nothing unless BoosterManager.accRunning is set. Shutdown,
 * which also runs when the system revokes the VPN, stops the local scheduler and queues a
 * BoosterTask with code 0.
 */
package com.zaldetro.booster.sdk;

import app.booster.BoosterBinder;
import app.booster.BoosterManager;
import app.booster.BoosterTask;


import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public final class BoosterService extends VpnService {

    public final BoosterTask revokeTask;
    public boolean running;
    public ParcelFileDescriptor tunFd;

    public volatile int state = NOT_RUNNING;
    public static final int NOT_RUNNING = 0;
    public ScheduledExecutorService executor;

    public final BoosterBinder binder;
    public BoosterService() {
        this.binder = new BoosterBinder(this);
        this.revokeTask = new BoosterTask(this, 1);

    }

    public final void shutdown() {
        ExecutorService executorService = this.executor;
        if (executorService != null) {
            // shutdownNow interrupts running tasks; the field is cleared afterwards so a later
            // shutdown skips this step.
            executorService.shutdownNow();
        }
        this.executor = null;
        BoosterManager.worker.execute(new BoosterTask(this, 0));
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }
    @Override // android.net.VpnService
    public final void onRevoke() {
        shutdown();
    }
    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        BoosterManager instance = BoosterManager.INSTANCE;
        if (!BoosterManager.accRunning) {
            // START_NOT_STICKY: the system will not recreate the service after killing it.
            return 2;
        }
        BoosterManager.worker.execute(new app.booster.task.BoosterTask(intent, 5, this));
        // START_STICKY: the system may restart the service after killing it.
        return 1;
    }

}
