/*
 * Holds a user-info reply, a code string plus a UserDatas payload, as delivered to the user lookup
 * and search callbacks of ContactsManager.
 */
package cn.jalterex.cloudconnect.contacts;

import cn.jalterex.cloudconnect.contacts.bean.UserDatas;

public class ContactsUserResponse {
    private String code;
    private UserDatas datas;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public UserDatas getDatas() {
        return datas;
    }

    public void setDatases(UserDatas datas) {
        this.datas = datas;
    }
}
