package cn.jalterex.uuspeed.bean;

import java.util.List;

/**
 * The tunnel the gateway gives: address and netmask of the interface, default_gateway 1 for a full
 * tunnel, dns as comma-separated addresses, mtu 0 for the default, and the routes. host is the
 * relay's, filled in locally.
 */
public class UUVpnTunnel {
    private String addr;
    private String netmask;
    private int default_gateway;
    private String dns;
    private int mtu;
    private List<UUVpnRoute> routes;
    private String host;

    public String getAddr() {
        return addr;
    }

    public String getNetmask() {
        return netmask;
    }

    public int getDefault_gateway() {
        return default_gateway;
    }

    public String getDns() {
        return dns;
    }

    public int getMtu() {
        return mtu;
    }

    public List<UUVpnRoute> getRoutes() {
        return routes;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
