package cn.jalterex.cloudconnect.bean;

/**
 * One entry of a ListPopWindow: a server address, or a realm with its auth type and flags.
 */
public class ListPopWindowItemEntity {
    private String name;
    private int type;
    private int flags;

    public ListPopWindowItemEntity(String name) {
        this.name = name;
    }

    public ListPopWindowItemEntity(String name, int type, int flags) {
        this.name = name;
        this.type = type;
        this.flags = flags;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }
}
