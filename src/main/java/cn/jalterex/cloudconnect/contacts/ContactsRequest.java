/*
 * Mutable request with seven string fields, each of which can be set; only gid, uid and guid can
 * also be read back.
 */
package cn.jalterex.cloudconnect.contacts;

/**
 * Body of a call to the contacts server; fields left null are not sent.
 */
public class ContactsRequest {

    /**
     * Each setter overwrites its field, and setting a field to null keeps it out of the body.
     */
    private String method;
    private String gcode;
    private String gid;
    private String uid;
    private String guid;
    private String loginname;
    private String keyword;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setGcode(String gcode) {
        this.gcode = gcode;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
