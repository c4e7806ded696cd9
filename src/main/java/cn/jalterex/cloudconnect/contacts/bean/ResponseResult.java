package cn.jalterex.cloudconnect.contacts.bean;

import java.util.List;

/**
 * One result listing child departments and users; both lists can only be read here.
 */
public class ResponseResult {

    private List<Dept> childdepts;
    private List<User> users;

    public List<Dept> getChilddepts() {
        return childdepts;
    }

    public List<User> getUsers() {
        return users;
    }
}
