/*
 * Singleton wrapper around the native hev-socks5-tunnel library that routes a VPN tun descriptor
 * to a local SOCKS5 proxy. init must run first to load the library; until then start returns false
 * and stop does nothing. start writes a YAML config into the booster root directory and passes its
 * path and the raw descriptor to native code.
 */
package com.zaldetro.booster.sdk.tuns;



import android.os.ParcelFileDescriptor;

import kotlin.jvm.internal.Intrinsics;

import app.booster.BoosterConfig;

import java.io.File;
import java.util.ArrayList;


public final class SocksTun {
    public static final SocksTun INSTANCE = new SocksTun();
    private static volatile boolean isInit = false;

    private SocksTun() {
    }

    public final void init() {
        System.loadLibrary("hev-socks5-tunnel");
        isInit = true;
    }

    public final boolean isInit() {
        return isInit;
    }

    public final void setInit(boolean z) {
        isInit = z;
    }

    /**
     * 开启tun
     */
    public final boolean start(ParcelFileDescriptor fd) {
        Intrinsics.checkNotNullParameter(fd, "fd");
        if (!isInit) {
            return false;
        }
        String[] strArr = {"tunnel:", "  name: game-booster", "  mtu: " + BoosterConfig.mtu, "socks5:", "  address: 127.0.0.1", "  port: " + BoosterConfig.port};
        ArrayList mutableList = new ArrayList<>(java.util.Arrays.asList(strArr));
        // The credentials are empty strings, so this branch is never taken.
        if (kotlin.text.StringsKt.trim((CharSequence) "").toString().length() > 0 && kotlin.text.StringsKt.trim((CharSequence) "").toString().length() > 0) {
            mutableList.add("  username: ");
            mutableList.add("  password: ");
        }
        mutableList.add("  udp: udp");
        // The empty entry makes String.join end the file with a newline.
        mutableList.add("");

        // Each start overwrites any earlier tun2socks.yml.
        kotlin.io.FilesKt.writeText(new File(BoosterConfig.getRootDir(), "tun2socks.yml"), String.join("\n", mutableList), kotlin.text.Charsets.UTF_8);
        String file2 = new File(BoosterConfig.getRootDir(), "tun2socks.yml").getAbsolutePath();
        Intrinsics.checkNotNullParameter(file2, "getAbsolutePath(...)");

        startTunnel(file2, fd.getFd());
        return true;
    }

    public final void stop() {
        if (!isInit) {
            return;
        }

        stopTunnel();
    }

    private native void startTunnel(String config, int fd);

    private native void stopTunnel();

    private native long[] getStats();
}
