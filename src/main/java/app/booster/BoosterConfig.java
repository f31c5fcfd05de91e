/*
 * Holds process-wide static settings for the booster: keys and endpoints, probe settings, DNS and
 * TUN interface parameters, and overrides for the generated config. The fields are plain mutable
 * statics with no locking, and only workDir and pingTarget are volatile. getRootDir throws unless
 * workDir has been assigned first, so something must set workDir before any caller asks for the
 * root directory.
 */
package app.booster;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;

public abstract class BoosterConfig {
    public static final String appKey = "";
    public static final String appSecret = "";
    public static final String channel = "";
    public static final String baseUrl = "";
    public static final String secretKey = "";
    public static int port = 10808;
    public static boolean enabled;
    public static String tag = "";
    public static volatile File workDir;
    /**
     * The reference is final, but the raw list's contents can still change.
     */
    public static final ArrayList list = new ArrayList<>();
    public static boolean debug = true;
    /**
     * The URL is expected to answer with an empty 204 response.
     */
    public static String pingUrl = "http://cp.cloudflare.com/generate_204";
    public static long intervalSeconds = 60L;
    public static int maxProbes = 3;
    /**
     * Public resolver addresses, with separate IPv4 and IPv6 pairs.
     */
    public static final String dnsPrimary = "1.1.1.1";
    public static final String dnsSecondary = "1.0.0.1";
    public static final String dnsPrimaryV6 = "2606:4700:4700::1111";
    public static final String dnsSecondaryV6 = "2606:4700:4700::1001";
    public static final String tunName = "tun0";
    public static final int mtu = 1400;
    /**
     * With prefix lengths of 32 and 128, the TUN interface gets a single host address on each
     * protocol.
     */
    public static final String tunAddress = "10.10.10.10";
    public static final int tunPrefixLength = 32;
    public static final String tunAddressV6 = "fc00::1";
    public static final int tunPrefixLengthV6 = 128;
    public static boolean ipv6Enabled;
    /** Overrides of config.json's first vnext entry and user; empty takes the server's values. */
    public static String address = "";
    public static String portOverride = "";
    public static String flow = "";
    public static String userId = "";
    public static String email = "";
    /** The node address config.json was last written with; the ping probe's target. */
    public static volatile String pingTarget = "";
    public static String notificationTitle = "Game booster";

    public static File getRootDir() {
        File dir = workDir;
        if (dir == null) {
            // Throws when workDir was never set, so the throw null below is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("workDir");
            throw null;
        }

        return dir;
    }
}
