/*
 * Holds a list of UURealm entries, which stays null until setRealms is called.
 */
package cn.jalterex.uuspeed.bean;

import java.util.List;

public class UUGetRealmResponse {
    private List<UURealm> realms;

    public List<UURealm> getRealms() {
        return realms;
    }

    public void setRealms(List<UURealm> realms) {
        this.realms = realms;
    }

}
