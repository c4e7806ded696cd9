package cn.jalterex.uuspeed.bean;

/**
 * A realm of the gateway. name, auth_type and flags are the keys of the realm list; value is the
 * name shown and sent back, v2 marks a realm read from the JSON list.
 */
public class UURealm {
    private String name;
    private int auth_type;
    private int flags;
    private String value;
    private boolean v2;

    public UURealm() {
    }

    public UURealm(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getAuth_type() {
        return auth_type;
    }

    public int getFlags() {
        return flags;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setV2(boolean v2) {
        this.v2 = v2;
    }
}
