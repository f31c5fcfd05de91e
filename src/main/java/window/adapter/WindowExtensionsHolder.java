/*
 * Builds WindowInfoTracker instances over the best available window-layout backend. The extension
 * backend is computed once by WindowAdapterFactory through a lazy value. When that value is null,
 * a sidecar backend is built once under sidecarLock, using double-checked locking, and shared
 * through a volatile field. Each call returns a new WindowInfoTrackerImpl over the chosen backend.
 */
package window.adapter;

import android.content.Context;

import androidx.window.core.Version;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowInfoTrackerImpl;
import androidx.window.layout.WindowMetricsCalculatorCompat;
import androidx.window.layout.adapter.WindowBackend;
import androidx.window.layout.adapter.sidecar.SidecarCompat;
import androidx.window.layout.adapter.sidecar.SidecarWindowBackend;

import java.util.concurrent.locks.ReentrantLock;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class WindowExtensionsHolder {
    public static final WindowExtensionsHolder INSTANCE = new WindowExtensionsHolder();
    public static final Lazy extensionsCache;
    public static final EmptyDecorator decorator;
    /** The shared sidecar backend, and the lock it is built under. */
    public static volatile WindowBackend sidecarBackend;
    public static final ReentrantLock sidecarLock = new ReentrantLock();

    static {
        Reflection.getOrCreateKotlinClass(WindowInfoTracker.class).getSimpleName();
        WindowAdapterFactory factory = WindowAdapterFactory.INSTANCE;
        // Kotlin's default lazy is synchronized, so the factory runs at most once. A null result
        // is cached too, so the extension lookup is not retried.
        extensionsCache = LazyKt.lazy(factory);
        decorator = EmptyDecorator.INSTANCE;
    }

    public static WindowInfoTracker getWindowInfo(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        WindowBackend extension = (WindowBackend) extensionsCache.getValue();
        if (extension == null) {
            // The unlocked check skips the lock once the backend exists. The repeated check inside
            // the lock keeps two threads from both building one.
            if (sidecarBackend == null) {
                ReentrantLock reentrantLock = sidecarLock;
                reentrantLock.lock();
                try {
                    if (sidecarBackend == null) {
                        SidecarCompat sidecar = null;
                        try {
                            Version version = SidecarCompat.Companion.getSidecarVersion();
                            if (version != null) {
                                Version minVersion = Version.Companion.getVERSION_0_1();
                                Intrinsics.checkNotNullParameter(minVersion, "other");
                                // The candidate is only tried when the reported version is at
                                // least 0.1. A null version or any throwable leaves sidecar
                                // null.
                                if (version.compareTo(minVersion) >= 0) {
                                    SidecarCompat candidate = new SidecarCompat(context);
                                    if (candidate.validateExtensionInterface()) {
                                        sidecar = candidate;
                                    }
                                }
                            }
                        } catch (Throwable unused) {
                        }
                        // The backend is built even when sidecar is null, so the field is set
                        // after this block and the checkNotNull below holds.
                        sidecarBackend = new SidecarWindowBackend(sidecar);
                    }
                } finally {
                    reentrantLock.unlock();
                }
            }
            extension = sidecarBackend;
            Intrinsics.checkNotNull(extension);
        }
        // Trackers are not cached: each call gets its own, sharing the backend and the metrics
        // calculator.
        WindowInfoTracker tracker = new WindowInfoTrackerImpl(WindowMetricsCalculatorCompat.INSTANCE, extension);
        decorator.getClass();
        return tracker;
    }
}
