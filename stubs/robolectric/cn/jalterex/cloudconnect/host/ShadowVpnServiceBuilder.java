package cn.jalterex.cloudconnect.host;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the device's VPN interface: Robolectric has none, so establish() would give the
 * service nothing to read. Here it hands the service the descriptor of a {@link VpnDevice}, whose
 * other end the run uses. The builder's String forms parse addresses with a libcore call the
 * JVM lacks (InetAddress.parseNumericAddress); here the JVM parses the literal and the builder's
 * InetAddress forms do the rest. Named in robolectric.properties.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws UnknownHostException {
        return builder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws UnknownHostException {
        return builder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws UnknownHostException {
        return builder.addDnsServer(InetAddress.getByName(address));
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        return VpnDevice.open();
    }
}
