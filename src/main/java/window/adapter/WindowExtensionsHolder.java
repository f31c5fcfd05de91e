package window.adapter;

import android.content.Context;

import d2.q_2;

import java.math.BigInteger;
import java.util.concurrent.locks.ReentrantLock;

import window.adapter.a_2;
import window.adapter.b_2;
import window.adapter.h_2;
import window.adapter.m_2;

public final class WindowExtensionsHolder {
    public static final WindowExtensionsHolder INSTANCE = new WindowExtensionsHolder();
    public static final R1.f_2 extensionsCache;
    public static final a_2 fallbackLoader;

    static {
        q_2.a(h_2.class).b();
        WindowAdapterFactory factory = WindowAdapterFactory.INSTANCE;
        extensionsCache = new R1.f_2(factory);
        fallbackLoader = a_2.a;
    }

    /**
     * Returns a tracker over the cached extension. If the cache yields null, it uses a shared
     * instance that is built at most once under the lock.
     */
    public static b_2 getWindowInfo(Context context) {
        d2.h_2.f("context", context);
        z0.a_2 extension = (z0.a_2) extensionsCache.a();
        if (extension == null) {
            // The unlocked read skips the lock once the instance exists. The second read under the
            // lock stops two threads from both building it.
            if (B0.m_2.c == null) {
                ReentrantLock reentrantLock = B0.m_2.d;
                reentrantLock.lock();
                try {
                    if (B0.m_2.c == null) {
                        B0.k_2 sidecar = null;
                        try {
                            v0.i version = B0.h_2.c();
                            if (version != null) {
                                v0.i minVersion = v0.i.g;
                                d2.h_2.f("other", minVersion);
                                Object versionValue = version.f.a();
                                d2.h_2.e("<get-bigInteger>(...)", versionValue);
                                BigInteger versionNumber = (BigInteger) versionValue;
                                Object minVersionValue = minVersion.f.a();
                                d2.h_2.e("<get-bigInteger>(...)", minVersionValue);
                                // The candidate is only tried when the reported version is at
                                // least v0.i.g. A null version or any throwable leaves sidecar
                                // null.
                                if (versionNumber.compareTo((BigInteger) minVersionValue) >= 0) {
                                    B0.k_2 candidate = new B0.k_2(context);
                                    if (candidate.i()) {
                                        sidecar = candidate;
                                    }
                                }
                            }
                        } catch (Throwable unused) {
                        }
                        // This is stored even when sidecar is null, so later calls never repeat
                        // the probe.
                        B0.m_2.c = new B0.m_2(sidecar);
                    }
                } finally {
                    reentrantLock.unlock();
                }
            }
            extension = B0.m_2.c;
            d2.h_2.c(extension);
        }
        // these reads force the initialization of both classes
        Object trackerState = b_2.d;
        int metricsValue = m_2.b;
        b_2 tracker = new b_2(extension);
        fallbackLoader.getClass();
        return tracker;
    }
}
