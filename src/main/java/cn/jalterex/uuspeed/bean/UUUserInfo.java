package cn.jalterex.uuspeed.bean;

/**
 * User of a profile: a name and a password, or a name and an access token when the profile's
 * login is token based.
 */
public class UUUserInfo {
    private String username;
    private String password;
    private boolean token;

    public UUUserInfo(String username, String password) {
        this(username, password, false);
    }

    public UUUserInfo(String username, String password, boolean token) {
        this.username = username;
        this.password = password;
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
