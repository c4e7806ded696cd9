package cn.jalterex.uuspeed.bean;

/**
 * Body of a password change, sent as JSON; the field names are its keys.
 */
public class UUMotifyPasswordRequest {
    private String username;
    private String old_password;
    private String new_password;
    private String realm;

    public UUMotifyPasswordRequest(String username, String oldPassword, String newPassword, String realm) {
        this.username = username;
        this.old_password = oldPassword;
        this.new_password = newPassword;
        this.realm = realm;
    }
}
