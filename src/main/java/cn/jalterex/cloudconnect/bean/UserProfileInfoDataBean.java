package cn.jalterex.cloudconnect.bean;

import java.util.HashMap;

/**
 * One row of a user's card: type 0 spacer, 1 avatar header, 2 info row; data holds the row's values.
 */
public class UserProfileInfoDataBean {
    private int type;
    private HashMap data;

    public UserProfileInfoDataBean(int type) {
        this.type = type;
    }

    public UserProfileInfoDataBean(int type, HashMap data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public HashMap getData() {
        return data;
    }
}
