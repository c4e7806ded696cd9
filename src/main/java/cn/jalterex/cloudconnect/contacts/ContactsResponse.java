/*
 * Holds a group-list reply, a code string plus a ResponseData payload, as delivered to the
 * getCompany and getDept callbacks of ContactsManager.
 */
package cn.jalterex.cloudconnect.contacts;

import cn.jalterex.cloudconnect.contacts.bean.ResponseData;

public class ContactsResponse {
    private String code;
    private ResponseData datas;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ResponseData getDatas() {
        return datas;
    }

    public void setDatas(ResponseData datas) {
        this.datas = datas;
    }
}
