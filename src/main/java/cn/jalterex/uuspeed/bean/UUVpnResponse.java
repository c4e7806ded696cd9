package cn.jalterex.uuspeed.bean;

/**
 * Reply of the tunnel login. status is set locally (RESPONSE_SUCCESS or RESPONSE_INVALID);
 * sso_auth_info is a JSON string of its own.
 */
public class UUVpnResponse {
    private String status;
    private UUVpnTunnel tunnel;
    private String sso_auth_info;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public UUVpnTunnel getTunnel() {
        return tunnel;
    }

    public String getSso_auth_info() {
        return sso_auth_info;
    }
}
