/*
 * Keeps one shared map of selected contact records keyed by an id string. It accepts three record
 * types into a single Map<String,Object>. Callers reach it through getInstance, which creates the
 * map on first use, and later read or clear it.
 */
package cn.jalterex.cloudconnect.belrazo.manager;

import cn.jalterex.cloudconnect.account.bean.GetDepartmentResponseBean;
import cn.jalterex.cloudconnect.account.bean.SearchReponseBean;
import cn.jalterex.cloudconnect.contacts.bean.User;

import java.util.HashMap;
import java.util.Map;

public class UserSelectedManager {
    private static UserSelectedManager instance;
    private Map<String, Object> datas;

    public UserSelectedManager() {
    }

    /**
     * Creates the instance lazily and gives it a HashMap, so an instance obtained here has a
     * non-null map. An instance built with the public constructor has none until setDatas is
     * called.
     */
    public static UserSelectedManager getInstance() {
        if (instance == null) {
            instance = new UserSelectedManager();
            instance.setDatas(new HashMap<>());
        }
        return instance;
    }

    public void addData(User data) {
        // A record whose key is already present replaces the earlier entry, so each id is held at
        // most once.
        datas.put(data.getGuid(), data);
    }

    public void addData(GetDepartmentResponseBean.Employee data) {
        datas.put(data.getUnique_id(), data);
    }

    public void addData(SearchReponseBean.Deft data) {
        datas.put(data.getUnique_id(), data);
    }

    public Map<String, Object> getDatas() {
        return datas;
    }

    public void clearData() {
        datas.clear();
    }

    public void setDatas(Map<String, Object> datas) {
        this.datas = datas;
    }
}
