package cn.jalterex.cloudconnect.host;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's VPN interface: Robolectric has none, so establish() would give the
 * service nothing to read. Here it hands the service the descriptor of a {@link VpnDevice}, whose
 * other end the run uses. Named in robolectric.properties.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    @Implementation
    protected ParcelFileDescriptor establish() {
        return VpnDevice.open();
    }
}
