package cn.jalterex.cloudconnect.host;

import android.net.VpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;

/**
 * Stand-in for the device's VpnService.protect(int), which Robolectric lacks (it has the
 * Socket form): the GM and SM2 transports protect their native socket's descriptor. This host
 * has no VPN routes to keep the socket out of, so protecting succeeds for a descriptor that is
 * open in this process and fails for any other. Named in robolectric.properties.
 */
@Implements(VpnService.class)
public class ShadowVpnServiceProtect extends ShadowVpnService {

    @Implementation
    protected boolean protect(int socket) {
        return socket >= 0 && new File("/proc/self/fd/" + socket).exists();
    }
}
