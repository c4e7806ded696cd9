package cn.jalterex.uuspeed.bean;

/**
 * A route of the tunnel: a network address and its dotted mask.
 */
public class UUVpnRoute {
    private String ip;
    private String mask;

    public String getIp() {
        return ip;
    }

    public String getMask() {
        return mask;
    }
}
