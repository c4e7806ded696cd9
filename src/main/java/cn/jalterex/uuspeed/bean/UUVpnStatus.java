/*
 * Groups a VPN session's state: the UUProfile in use, a UUVpnTunnel config, a status string and
 * two Long time values. The times are boxed, so they read null until set, and unboxing an unset
 * one into a long throws a NullPointerException.
 */
package cn.jalterex.uuspeed.bean;

public class UUVpnStatus {
    private Long start_time;
    private Long clock_time;
    private UUProfile profile;
    private UUVpnTunnel config;
    /**
     * Free text; this class does not limit which status values are allowed.
     */
    private String status;

    public Long getStart_time() {
        return start_time;
    }

    public void setStart_time(Long start_time) {
        this.start_time = start_time;
    }

    public UUProfile getProfile() {
        return profile;
    }

    public void setProfile(UUProfile profile) {
        this.profile = profile;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public UUVpnTunnel getConfig() {
        return config;
    }

    public void setConfig(UUVpnTunnel config) {
        this.config = config;
    }

    public Long getClock_time() {
        return clock_time;
    }

    public void setClock_time(Long clock_time) {
        this.clock_time = clock_time;
    }
}
