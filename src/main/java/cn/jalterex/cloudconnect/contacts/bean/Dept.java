/*
 * A department with a numeric gid and a name; here gid is an int, while ContactsRequest holds it
 * as a string.
 */
package cn.jalterex.cloudconnect.contacts.bean;

public class Dept {

    private int gid;
    private String name;

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
