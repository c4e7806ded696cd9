/*
 * Holds the list of User objects that getResults returns.
 */
package cn.jalterex.cloudconnect.contacts.bean;

import java.util.List;

public class UserDatas {

    private List<User> results;

    public List<User> getResults() {
        return results;
    }
}
