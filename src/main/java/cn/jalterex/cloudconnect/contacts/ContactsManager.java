/*
 * Sends contacts-directory requests from one lazily created instance that also keeps a current
 * User. Each request method reads its endpoint from the app properties, fills a ContactsRequest
 * with a method name and lookup fields, and starts a task with execute(url). Replies reach the
 * caller only through the callback it passes in. Calls scoped to an organization add a group code
 * that getGcode derives from the server address.
 */
package cn.jalterex.cloudconnect.contacts;

import android.content.Context;
import android.util.Log;

import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.UploadFileResponse;
import cn.jalterex.cloudconnect.contacts.bean.User;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.inteface.HttpInteface;
import cn.jalterex.cloudconnect.tasks.ContactsTask;
import cn.jalterex.cloudconnect.tasks.ContactsUpdateUserInfoTask;
import cn.jalterex.cloudconnect.tasks.ContactsUserInfoTask;
import cn.jalterex.cloudconnect.tasks.FileUploadTask;
import cn.jalterex.cloudconnect.tools.UUUtils;

import com.google.gson.Gson;

import java.io.File;

public class ContactsManager {
    private static ContactsManager instance = null;
    private User user;

    public static ContactsManager getInstance() {
        if (instance == null) {
            instance = new ContactsManager();
        }
        return instance;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    // Builds the group code "<path segment>.<host>" from the server address
    private String getGcode(String server) {
        String urls[] = UUUtils.checkUrl(server).split("/");
        String base = urls[2];
        String uuid = "";
        if (urls.length > 3) {
            uuid = urls[3];
        }
        return uuid + "." + base;
    }

    public void getCompany(Context context, String server, HttpInteface<ContactsResponse> httpInteface) {
        String url = UUUtils.getProperties(context).getProperty("CCN_CONTACT_URL");
        String gcode = getGcode(server);
        ContactsRequest contactsRequest = new ContactsRequest();
        contactsRequest.setGcode(gcode);
        contactsRequest.setMethod("getGroupList");
        new ContactsTask(httpInteface, contactsRequest).execute(url);
    }

    public void getDept(Context context, String server, int gid, HttpInteface<ContactsResponse> httpInteface) {
        String url = UUUtils.getProperties(context).getProperty("CCN_CONTACT_URL");
        String gcode = getGcode(server);
        ContactsRequest contactsRequest = new ContactsRequest();
        contactsRequest.setGcode(gcode);
        // The gid is the only field that separates this request from the one getCompany builds,
        // which sends the same getGroupList method.
        contactsRequest.setGid(String.valueOf(gid));
        contactsRequest.setMethod("getGroupList");
        new ContactsTask(httpInteface, contactsRequest).execute(url);
    }

    /**
     * Looks a user up by numeric id alone, without a group code; getUserInfoByGUid does the same
     * with a guid string.
     */
    public void getUserInfoByUid(Context context, int uid, HttpInteface<ContactsUserResponse> httpInteface) {
        String url = UUUtils.getProperties(context).getProperty("CCN_CONTACT_URL");
        ContactsRequest contactsRequest = new ContactsRequest();
        contactsRequest.setMethod("getUserInfo");
        contactsRequest.setUid(String.valueOf(uid));
        new ContactsUserInfoTask(httpInteface, contactsRequest).execute(url);
    }

    public void getUserInfoByGUid(Context context, String gudi, HttpInteface<ContactsUserResponse> httpInteface) {
        String url = UUUtils.getProperties(context).getProperty("CCN_CONTACT_URL");
        ContactsRequest contactsRequest = new ContactsRequest();
        contactsRequest.setMethod("getUserInfo");
        contactsRequest.setGuid(gudi);
        new ContactsUserInfoTask(httpInteface, contactsRequest).execute(url);
    }

    public void getUserInfoByVpnProfile(Context context, VPNProfile profile, HttpInteface<ContactsUserResponse> httpInteface) {
        String url = UUUtils.getProperties(context).getProperty("CCN_CONTACT_URL");
        // The login name comes from the profile's username and realm, and is paired with the group
        // code of the profile's server.
        String loginname = UUUtils.paraseLoginname(profile.getUsername(), profile.getRealm());
        ContactsRequest contactsRequest = new ContactsRequest();
        contactsRequest.setMethod("getUserInfo");
        contactsRequest.setLoginname(loginname);
        contactsRequest.setGcode(getGcode(profile.getServer()));
        new ContactsUserInfoTask(httpInteface, contactsRequest).execute(url);
    }

    /**
     * Takes the server first and the Context third, unlike the other methods. The keyword is sent
     * with getUserList, and the reply comes back as the same response type that single lookups
     * use.
     */
    public void searchUser(String server, String content, Context context, HttpInteface<ContactsUserResponse> httpInteface) {
        String url = UUUtils.getProperties(context).getProperty("CCN_CONTACT_URL");
        ContactsRequest contactsRequest = new ContactsRequest();
        contactsRequest.setMethod("getUserList");
        contactsRequest.setGcode(getGcode(server));
        contactsRequest.setKeyword(content);
        new ContactsUserInfoTask(httpInteface, contactsRequest).execute(url);
    }

    public void uploadFile(File file, Context context, UserServiceListener<UploadFileResponse> listener) {
        // Uses its own endpoint key and reports through a UserServiceListener rather than
        // HttpInteface.
        String url = UUUtils.getProperties(context).getProperty("CCN_FILE_UPLOAD_URL");
        FileUploadTask uploadTask = new FileUploadTask(file, listener);
        uploadTask.execute(url);
    }

    public void updateUserProfile(Context context, User user, HttpInteface<ContactsUserResponse> httpInteface) {
        String url = UUUtils.getProperties(context).getProperty("CCN_CONTACT_URL");
        Gson postdata = new Gson();
        // The method name is set on the caller's User object itself, which stays marked with
        // updateUserInfo afterwards.
        user.setMethod("updateUserInfo");
        // The Gson JSON here only feeds the log line; the task is given the User object.
        Log.e("userinfo", postdata.toJson(user));
        new ContactsUpdateUserInfoTask(httpInteface, user).execute(url);
    }


}
