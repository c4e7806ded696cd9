/*
 * Plain record of a local user, made of an id string and a name, which LocalUserDao maps to one
 * LOCAL_USER row; either field may be null.
 */
package cn.jalterex.cloudconnect.database.entity;

public class LocalUser {
    private String id;
    private String name;

    public LocalUser(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public LocalUser() {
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
}
