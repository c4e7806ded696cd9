/*
 * Plain record of one VPN profile that VPNProfileDao maps to a VPNPROFILE row. The seven string
 * fields can be null and are stored as NULL. The two booleans and three numbers are primitives, so
 * they are never null; the no-argument constructor leaves them at false and 0. The twelve-argument
 * constructor takes its values in the table's column order, which is the order readEntity passes
 * them in.
 */
package cn.jalterex.cloudconnect.database.entity;

public class VPNProfile {
    private String id;
    private String name;
    private String server;
    private String realm;
    private String username;
    private String password;
    private String type;
    /**
     * Persisted as 1 or 0 in the NOT NULL ISAUTOPASSWORD column.
     */
    private boolean isautopassword;
    private boolean openchat;
    private int realmType;
    private int realmFlags;
    /**
     * Kept as the raw long the caller supplies; nothing in this class derives or updates it.
     */
    private long last_modified;

    /**
     * Argument order must match the column order used in VPNProfileDao.readEntity. Swapping two
     * parameters of the same type, such as realmType and realmFlags, would mix their values
     * without any error.
     */
    public VPNProfile(String id, String name, String server, String realm, String username, String password,
            String type, boolean isautopassword, boolean openchat, int realmType, int realmFlags, long last_modified) {
        this.id = id;
        this.name = name;
        this.server = server;
        this.realm = realm;
        this.username = username;
        this.password = password;
        this.type = type;
        this.isautopassword = isautopassword;
        this.openchat = openchat;
        this.realmType = realmType;
        this.realmFlags = realmFlags;
        this.last_modified = last_modified;
    }

    public VPNProfile() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getIsautopassword() {
        return isautopassword;
    }

    public void setIsautopassword(boolean isautopassword) {
        this.isautopassword = isautopassword;
    }

    public boolean getOpenchat() {
        return openchat;
    }

    public void setOpenchat(boolean openchat) {
        this.openchat = openchat;
    }

    public int getRealmType() {
        return realmType;
    }

    public void setRealmType(int realmType) {
        this.realmType = realmType;
    }

    public int getRealmFlags() {
        return realmFlags;
    }

    public void setRealmFlags(int realmFlags) {
        this.realmFlags = realmFlags;
    }

    public long getLast_modified() {
        return last_modified;
    }

    public void setLast_modified(long last_modified) {
        this.last_modified = last_modified;
    }
}
