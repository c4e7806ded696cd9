/*
 * Person record with settable contact details. uid is an int while guid and orgid are strings.
 * groupname and orgid can only be read, and method can only be written.
 */
package cn.jalterex.cloudconnect.contacts.bean;

import java.util.List;

/**
 * A person on the contacts server; also the body of updateUserInfo.
 */
public class User {

    /**
     * A primitive int, so it reads 0 instead of null when never set.
     */
    private int uid;
    private String guid;
    private String username;
    private String avatar;
    /**
     * technical, personalLevel, sex and addr are plain strings held as given, with no checks.
     */
    private String technical;
    private String personalLevel;
    private String sex;
    private String addr;
    /**
     * email and telephone are lists, so one person can have several of each; the setters store the
     * caller's list without copying it.
     */
    private List<String> email;
    private List<String> telephone;
    private String groupname;
    private String orgid;
    /**
     * Has a setter and no getter, so code that holds a User can write it but not read it.
     */
    private String method;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTechnical() {
        return technical;
    }

    public void setTechnical(String technical) {
        this.technical = technical;
    }

    public String getPersonalLevel() {
        return personalLevel;
    }

    public void setPersonalLevel(String personalLevel) {
        this.personalLevel = personalLevel;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public List<String> getEmail() {
        return email;
    }

    public void setEmail(List<String> email) {
        this.email = email;
    }

    public List<String> getTelephone() {
        return telephone;
    }

    public void setTelephone(List<String> telephone) {
        this.telephone = telephone;
    }

    public String getGroupname() {
        return groupname;
    }

    public String getOrgid() {
        return orgid;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
