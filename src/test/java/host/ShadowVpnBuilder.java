// Stand-in for VpnService.Builder's tun under Robolectric, which lacks it (the real builder parses
// addresses with Android's hidden InetAddress API and asks the system for the tun): this shadow
// (robolectric.properties names it) keeps what the builder is given and establish() hands out a
// descriptor of a plain file in place of the tun.
package host;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /** The last builder that established a tun, for tests to read. */
    public static ShadowVpnBuilder last;

    @RealObject
    private VpnService.Builder real;
    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> allowed = new ArrayList<>();
    public final List<String> disallowed = new ArrayList<>();

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return real;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) {
        allowed.add(packageName);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        disallowed.add(packageName);
        return real;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        last = this;
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
