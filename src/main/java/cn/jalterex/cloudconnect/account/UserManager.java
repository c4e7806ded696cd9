/*
 * Client for the account server, kept as a lazily created singleton whose login state sits in
 * static fields. Most endpoint methods work the same way. They look up a base URL by key through
 * UUUtils.getBaseUrl and append an id path segment and/or the access_token query parameter. Where
 * there is a request bean, they serialize it with Gson and pass it to addRequest. They then hand
 * the caller's listener and the expected response class to AccountHttpTaskDeal.createEntity before
 * executing the task. Credentials must be stored with setUser before login or getAccessToken. A
 * successful login fills access_token and cur_uniqueid, which the later calls read. Some methods
 * report error(null) when no token is held; others build the URL with whatever access_token holds.
 */
package cn.jalterex.cloudconnect.account;

import android.content.Context;
import android.net.Uri;

import cn.jalterex.cloudconnect.account.bean.AddBinderRequestBean;
import cn.jalterex.cloudconnect.account.bean.AppRequest;
import cn.jalterex.cloudconnect.account.bean.AppResponse;
import cn.jalterex.cloudconnect.account.bean.ChangePasswordRequestBean;
import cn.jalterex.cloudconnect.account.bean.GetContactsResponseBean;
import cn.jalterex.cloudconnect.account.bean.GetDepartmentResponseBean;
import cn.jalterex.cloudconnect.account.bean.GetPayChargeRecordResponse;
import cn.jalterex.cloudconnect.account.bean.GetPaySettingListBean;
import cn.jalterex.cloudconnect.account.bean.GetPaySettingListResponseBean;
import cn.jalterex.cloudconnect.account.bean.GetProfileResponseBean;
import cn.jalterex.cloudconnect.account.bean.GetUnReadMsgResponse;
import cn.jalterex.cloudconnect.account.bean.GetUnreadMessageCountResponse;
import cn.jalterex.cloudconnect.account.bean.GetVpnConfigResponse;
import cn.jalterex.cloudconnect.account.bean.LoginRequestBean;
import cn.jalterex.cloudconnect.account.bean.LoginResponseBean;
import cn.jalterex.cloudconnect.account.bean.PayChargeRequest;
import cn.jalterex.cloudconnect.account.bean.PayChargeResponse;
import cn.jalterex.cloudconnect.account.bean.RegisterResponseBean;
import cn.jalterex.cloudconnect.account.bean.ReponseBean;
import cn.jalterex.cloudconnect.account.bean.ResetPasswordReqeustBean;
import cn.jalterex.cloudconnect.account.bean.SearchReponseBean;
import cn.jalterex.cloudconnect.account.bean.SetReadMessageRequest;
import cn.jalterex.cloudconnect.account.bean.TicketRequest;
import cn.jalterex.cloudconnect.account.bean.UpProfileRequestBean;
import cn.jalterex.cloudconnect.account.bean.UpdatePosRequest;
import cn.jalterex.cloudconnect.account.bean.UpdateRequestBean;
import cn.jalterex.cloudconnect.account.bean.UpdateResponseBean;
import cn.jalterex.cloudconnect.account.bean.VerifyReqeustBean;
import cn.jalterex.cloudconnect.account.bean.VpnProfileInfo;
import cn.jalterex.cloudconnect.database.entity.DaoSession;
import cn.jalterex.cloudconnect.inteface.AccountHttpTaskDeal;
import cn.jalterex.cloudconnect.manager.ProfileManager;
import cn.jalterex.cloudconnect.tasks.AccountHttpGetTask;
import cn.jalterex.cloudconnect.tasks.AccountHttpTask;
import cn.jalterex.cloudconnect.tasks.FileUploadTask;
import cn.jalterex.cloudconnect.tools.UUUtils;

import com.google.gson.Gson;

import java.io.File;

public class UserManager {
    /**
     * Session token appended as the access_token query parameter; null means no session, and the
     * guarded methods then call listener.error(null) without sending anything.
     */
    public static String access_token;
    /**
     * Unique id of the signed-in user, set by login and getAccessToken and used by
     * loginwithaccesstoken to fetch and stamp the profile.
     */
    public static String cur_uniqueid;
    /**
     * Profile of the current user, filled by login and by a successful loginwithaccesstoken.
     */
    public static GetProfileResponseBean.Profile user;
    public static String TYPE = "application/json";
    /**
     * Static, so the credentials stored by setUser are shared by every caller of the singleton
     * until replaced.
     */
    private static String identification;
    private static String password;
    /**
     * Single shared instance, created on the first getInstance call.
     */
    public static UserManager userManager;

    /**
     * Creates the instance on the first call only. At that moment it restores the token and unique
     * id from UUUtils.sharedPreferences under account_token and account_user_uniqueid, defaulting
     * to null. Later calls do not reload them, so values set afterwards by login are kept.
     */
    public static UserManager getInstance() {
        if (userManager == null) {
            userManager = new UserManager();
            access_token = UUUtils.sharedPreferences.getString("account_token", null);
            cur_uniqueid = (UUUtils.sharedPreferences.getString("account_user_uniqueid", null));
        }
        return userManager;
    }

    /**
     * Unlike the other calls, the listener goes straight to FileUploadTask and no access token is
     * added to the URL built from account_file_url.
     */
    public void uploadFile(Context context, File file, final UserServiceListener listener) {
        String imgurl = UUUtils.getBaseUrl(context, "account_file_url");
        FileUploadTask task = new FileUploadTask(file, listener);
        task.execute(imgurl);
    }

    /**
     * The unique id is appended directly after the base URL as a path segment and no token is
     * sent, so this works before any login.
     */
    public void sendRegisterValidateCode(Context context, String uniqueid, final UserServiceListener<ReponseBean> listener) {
        String url = UUUtils.getBaseUrl(context, "account_send_validatecode") + uniqueid;
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, ReponseBean.class));
        task.execute(url);
    }

    /**
     * Same shape as sendRegisterValidateCode, but against the forgotten-password endpoint.
     */
    public void sendForgetPWValidateCode(Context context, String uniqueid, final UserServiceListener<ReponseBean> listener) {
        String url = UUUtils.getBaseUrl(context, "account_send_forgetpw_code") + uniqueid;
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, ReponseBean.class));
        task.execute(url);
    }

    /**
     * Uses the token passed in by the caller rather than the stored access_token, so no login
     * session is required; the bean is sent as JSON.
     */
    public void resetPassword(Context context, String token, ResetPasswordReqeustBean reqeust, final UserServiceListener<ReponseBean> listener) {
        String url = UUUtils.getBaseUrl(context, "account_reset_password") + "?access_token=" + token;
        Gson gson = new Gson();
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, ReponseBean.class));
        task.addRequest(gson.toJson(reqeust)).execute(url);
    }

    /**
     * Authenticates with the stored access_token and sends the password-change bean as JSON.
     */
    public void changePassword(Context context, ChangePasswordRequestBean reqeust, final UserServiceListener<ReponseBean> listener) {
        String url = UUUtils.getBaseUrl(context, "account_change_password") + "?access_token=" + access_token;
        Gson gson = new Gson();
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, ReponseBean.class));
        task.addRequest(gson.toJson(reqeust)).execute(url);
    }

    /**
     * The unique id is appended as a path segment with no token, like the validate-code calls.
     */
    public void verifyEmail(Context context, String uniqueid, final UserServiceListener<ReponseBean> listener) {
        String url = UUUtils.getBaseUrl(context, "account_validate_email") + uniqueid;
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, ReponseBean.class));
        task.execute(url);
    }

    /**
     * No token and no path id; the whole VerifyReqeustBean is serialized to JSON and passed to
     * addRequest.
     */
    public void verifyCode(VerifyReqeustBean verifyReqeustBean, Context context, final UserServiceListener<ReponseBean> listener) {
        String url = UUUtils.getBaseUrl(context, "account_validatecode");
        Gson gson = new Gson();
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, ReponseBean.class));
        task.addRequest(gson.toJson(verifyReqeustBean)).execute(url);
    }

    /**
     * Must run before login or getAccessToken, which copy these two values into the
     * LoginRequestBean they send.
     */
    public void setUser(String identification, String password) {
        UserManager.identification = identification;
        UserManager.password = password;
    }

    /**
     * Logs in with the stored credentials but does not trust the success path alone. Only an
     * error_code of "RESPONSE_SUCCESS" stores the token and unique id and reaches
     * listener.success; any other code goes to listener.error. Unlike login, it leaves user
     * unchanged and shows no toast.
     */
    public void getAccessToken(Context context, final UserServiceListener<LoginResponseBean> listener) {
        String url = UUUtils.getBaseUrl(context, "account_login");
        Gson gson = new Gson();
        LoginRequestBean loginRequest = new LoginRequestBean();
        loginRequest.setIdentification(identification);
        loginRequest.setPassword(password);
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(new UserServiceListener<LoginResponseBean>() {
            @Override
            public void success(LoginResponseBean object) {
                // A reply delivered to success can still carry a failure code, so the code is
                // compared before the token is read.
                if ("RESPONSE_SUCCESS".equals(object.getError_code())) {
                    access_token = object.getAccess_token().getToken();
                    cur_uniqueid = object.getUnique_id();
                    listener.success(object);
                } else {
                    listener.error(object);
                }
            }

            @Override
            public void error(LoginResponseBean object) {
                listener.error(object);
            }
        }, LoginResponseBean.class));
        task.addRequest(gson.toJson(loginRequest)).execute(url);
    }

    /**
     * With no token it calls error(null) at once, so listeners must accept a null argument;
     * otherwise the bean goes as JSON to account_update.
     */
    public void update(Context context, final UserServiceListener<UpdateResponseBean> listener, UpdateRequestBean request) {
        if (access_token == null) {
            listener.error(null);
        } else {
            String url = UUUtils.getBaseUrl(context, "account_update") + "?access_token=" + access_token;
            Gson gson = new Gson();
            AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, UpdateResponseBean.class));
            task.addRequest(gson.toJson(request)).execute(url);
        }
    }

    /**
     * Stores the token, unique id and profile from any reply delivered to success, without
     * checking error_code. On error it shows a toast through ErrorMsgUtil before forwarding the
     * reply, so the context is held by the callback until then.
     */
    public void login(final Context context, final UserServiceListener<LoginResponseBean> listener) {
        String url = UUUtils.getBaseUrl(context, "account_login");
        Gson gson = new Gson();
        LoginRequestBean loginRequest = new LoginRequestBean();
        loginRequest.setIdentification(identification);
        loginRequest.setPassword(password);
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(new UserServiceListener<LoginResponseBean>() {
            @Override
            public void success(LoginResponseBean response) {
                // getAccess_token() must be non-null here; a success reply without it throws
                // NullPointerException before the listener is called.
                access_token = response.getAccess_token().getToken();
                cur_uniqueid = response.getUnique_id();
                user = response.getProfile();
                listener.success(response);
            }

            @Override
            public void error(LoginResponseBean object) {
                ErrorMsgUtil.toast(context, object);
                listener.error(object);
            }
        }, LoginResponseBean.class));
        task.addRequest(gson.toJson(loginRequest)).execute(url);
    }

    /**
     * Resumes a session from the saved token by starting a profile fetch for cur_uniqueid and then
     * a VPN config fetch, without waiting for the first. Their callbacks may therefore arrive in
     * either order. Only the profile result decides what the listener receives. The VPN config is
     * written to the database through ProfileManager with the given session, and its errors are
     * ignored.
     */
    public void loginwithaccesstoken(final DaoSession session, final Context context, final UserServiceListener<GetProfileResponseBean> listener) {
        getUserProfile(context, new UserServiceListener<GetProfileResponseBean>() {
            @Override
            public void success(GetProfileResponseBean response) {
                // Same success-path check as getAccessToken: a reply with any other error_code is
                // sent to listener.error and user is left unchanged.
                if ("RESPONSE_SUCCESS".equals(response.getError_code())) {
                    user = response.getProfile();
                    // The stored profile is stamped with cur_uniqueid, the id the request was made
                    // with.
                    user.setUnique_id(cur_uniqueid);
                    listener.success(response);
                } else {
                    listener.error(response);
                }
            }

            @Override
            public void error(GetProfileResponseBean object) {
                listener.error(object);
            }
        }, cur_uniqueid);
        // A null vpnid selects the URL without an id segment in getVpnConfig.
        getVpnConfig(context, new UserServiceListener<GetVpnConfigResponse>() {
            @Override
            public void success(GetVpnConfigResponse response) {
                ProfileManager.getInstance().insertProfile(session, response.getConfig());
            }

            @Override
            public void error(GetVpnConfigResponse object) {

            }
        }, null);
    }

    /**
     * With a null vpnid the URL is base plus token; otherwise the id sits between them, e.g. vpnid
     * "v1" and token "t" give base + "v1?access_token=t".
     */
    public void getVpnConfig(final Context context, final UserServiceListener<GetVpnConfigResponse> listener, String vpnid) {
        if (access_token == null) {
            listener.error(null);
        } else {

            String url;
            if (vpnid == null) {
                url = UUUtils.getBaseUrl(context, "account_getvpnconfig") + "?access_token=" + access_token;
            } else {
                url = UUUtils.getBaseUrl(context, "account_getvpnconfig") + vpnid + "?access_token=" + access_token;
            }
            AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, GetVpnConfigResponse.class));
            task.execute(url);
        }
    }

    /**
     * The uniqueid is concatenated straight after the base URL, so a null value becomes the text
     * "null" in the path.
     */
    public void getUserProfile(final Context context, final UserServiceListener<GetProfileResponseBean> listener, String uniqueid) {
        if (access_token == null) {
            listener.error(null);
        } else {
            String url = UUUtils.getBaseUrl(context, "account_getprofile") + uniqueid + "?access_token=" + access_token;
            AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, GetProfileResponseBean.class));
            task.execute(url);
        }
    }

    /**
     * Hits the same account_update endpoint as update, with an UpProfileRequestBean body and an
     * UpdateResponseBean reply.
     */
    public void updateUserProfile(final Context context, final UserServiceListener<UpdateResponseBean> listener, UpProfileRequestBean request) {
        if (access_token == null) {
            listener.error(null);
        } else {
            String url = UUUtils.getBaseUrl(context, "account_update") + "?access_token=" + access_token;
            Gson gson = new Gson();
            AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, UpdateResponseBean.class));
            task.addRequest(gson.toJson(request)).execute(url);
        }
    }

    /**
     * Uses AccountHttpGetTask, like search, where the other token-checked calls use
     * AccountHttpTask; there is no body.
     */
    public void getContacts(final Context context, final UserServiceListener<GetContactsResponseBean> listener) {
        if (access_token == null) {
            listener.error(null);
        } else {
            String url = UUUtils.getBaseUrl(context, "account_owncontacts") + "?access_token=" + access_token;
            AccountHttpGetTask task = new AccountHttpGetTask(AccountHttpTaskDeal.createEntity(listener, GetContactsResponseBean.class));
            task.execute(url);
        }
    }

    /**
     * The department id goes in the path before the token; no body is sent.
     */
    public void getDepartment(final Context context, final UserServiceListener<GetDepartmentResponseBean> listener, String departmentid) {
        if (access_token == null) {
            listener.error(null);
        } else {
            String url = UUUtils.getBaseUrl(context, "account_department") + departmentid + "?access_token=" + access_token;
            AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, GetDepartmentResponseBean.class));
            task.execute(url);
        }
    }

    /**
     * The binder id goes in the path and the AddBinderRequestBean is sent as JSON.
     */
    public void addBinder(final Context context, final UserServiceListener<ReponseBean> listener, AddBinderRequestBean request, String binderid) {
        if (access_token == null) {
            listener.error(null);
        } else {
            String url = UUUtils.getBaseUrl(context, "account_binderadd") + binderid + "?access_token=" + access_token;
            Gson gson = new Gson();
            AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, ReponseBean.class));
            task.addRequest(gson.toJson(request)).execute(url);
        }
    }

    /**
     * The binder id goes in the path; no body is sent.
     */
    public void deleteBinder(final Context context, final UserServiceListener<ReponseBean> listener, String binderid) {
        if (access_token == null) {
            listener.error(null);
        } else {
            String url = UUUtils.getBaseUrl(context, "account_binderdelete") + binderid + "?access_token=" + access_token;
            AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, ReponseBean.class));
            task.execute(url);
        }
    }

    /**
     * Token-checked like the calls above and run through AccountHttpGetTask.
     */
    public void search(final Context context, final UserServiceListener<SearchReponseBean> listener, String query) {
        if (access_token == null) {
            listener.error(null);
        } else {
            // The query text is URL-encoded and appended after the token parameter.
            String url = UUUtils.getBaseUrl(context, "account_search") + "?access_token=" + access_token + "&query=" + Uri.encode(query);
            AccountHttpGetTask task = new AccountHttpGetTask(AccountHttpTaskDeal.createEntity(listener, SearchReponseBean.class));
            task.execute(url);
        }
    }

    /**
     * Passes a null listener, so the caller gets no callback. It leaves access_token, cur_uniqueid
     * and user unchanged, and the reply type is SearchReponseBean.
     */
    public void logout(final Context context) {
            String url = UUUtils.getBaseUrl(context, "account_logout") + "?access_token=" + access_token;
            AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(null, SearchReponseBean.class));
            task.execute(url);
    }

    /**
     * Registration reuses LoginRequestBean as the JSON body and sends no token.
     */
    public void regist(Context context, UserServiceListener<RegisterResponseBean> listener, LoginRequestBean loginRequestBean) {
        String url = UUUtils.getBaseUrl(context, "account_register");
        Gson gson = new Gson();
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, RegisterResponseBean.class));
        task.addRequest(gson.toJson(loginRequestBean)).execute(url);
    }

    /**
     * Serializes the VpnProfileInfo as the body; the reply is parsed as RegisterResponseBean.
     */
    public void saveVPN(Context context, VpnProfileInfo vpnProInfo, UserServiceListener<RegisterResponseBean> listener) {
        Gson gson = new Gson();
        String url = UUUtils.getBaseUrl(context, "account_save_vpnconfig") + "?access_token=" + access_token;
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, RegisterResponseBean.class));
        task.addRequest(gson.toJson(vpnProInfo)).execute(url);
    }


    /**
     * The VPN config's unique id goes in the path; the reply is parsed as RegisterResponseBean.
     */
    public void deleteVPN(Context context, String uniqueid, UserServiceListener<RegisterResponseBean> listener) {
        String url = UUUtils.getBaseUrl(context, "account_delete_vpnconfig") + uniqueid + "?access_token=" + access_token;
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, RegisterResponseBean.class));
        task.execute(url);
    }

    /**
     * Builds the body here from the system language, the fixed platform "android" and the vpn id;
     * getUserApps sends the same body to a different endpoint key.
     */
    public void getStoreApps(Context context, UserServiceListener<AppResponse> listener, String vpnid) {
        Gson gson = new Gson();
        AppRequest request = new AppRequest();
        request.setLang(UUUtils.getSystemLang(context));
        request.setPlatform("android");
        request.setVpnid(vpnid);
        String url = UUUtils.getBaseUrl(context, "account_get_applist") + "?access_token=" + access_token;
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, AppResponse.class));
        task.addRequest(gson.toJson(request)).execute(url);
    }

    /**
     * Same body as getStoreApps, posted to account_get_userapplist.
     */
    public void getUserApps(Context context, UserServiceListener<AppResponse> listener, String vpnid) {
        Gson gson = new Gson();
        AppRequest request = new AppRequest();
        request.setLang(UUUtils.getSystemLang(context));
        request.setPlatform("android");
        request.setVpnid(vpnid);
        String url = UUUtils.getBaseUrl(context, "account_get_userapplist") + "?access_token=" + access_token;
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, AppResponse.class));
        task.addRequest(gson.toJson(request)).execute(url);
    }

    /**
     * The position string is sent as the appids field along with the vpn id.
     */
    public void updateAppPosition(Context context, UserServiceListener<ReponseBean> listener, String vpnid, String position) {
        Gson gson = new Gson();
        UpdatePosRequest request = new UpdatePosRequest();
        request.setVpnid(vpnid);
        request.setAppids(position);
        String url = UUUtils.getBaseUrl(context, "account_posupdate") + "?access_token=" + access_token;
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, ReponseBean.class));
        task.addRequest(gson.toJson(request)).execute(url);
    }

    /**
     * Sends the caller's GetPaySettingListBean as JSON with the stored token.
     */
    public void getPaylist(Context context, GetPaySettingListBean request, UserServiceListener<GetPaySettingListResponseBean> listener) {
        Gson gson = new Gson();
        String url = UUUtils.getBaseUrl(context, "account_pay_list") + "?access_token=" + access_token;
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, GetPaySettingListResponseBean.class));
        task.addRequest(gson.toJson(request)).execute(url);
    }

    /**
     * Builds the body from the pay setting's unique id and the channel string.
     */
    public void payCharge(Context context, UserServiceListener<PayChargeResponse> listener, String setting_uniqueid, String channel) {
        Gson gson = new Gson();
        PayChargeRequest request = new PayChargeRequest();
        request.setUniqueid(setting_uniqueid);
        request.setChannel(channel);
        String url = UUUtils.getBaseUrl(context, "account_pay_charge") + "?access_token=" + access_token;
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, PayChargeResponse.class));
        task.addRequest(gson.toJson(request)).execute(url);
    }

    /**
     * No body; only the token identifies whose charge records are returned.
     */
    public void getPayChargeRecord(Context context, UserServiceListener<GetPayChargeRecordResponse> listener) {
        String url = UUUtils.getBaseUrl(context, "account_pay_charge_record") + "?access_token=" + access_token;
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, GetPayChargeRecordResponse.class));
        task.execute(url);
    }

    /**
     * Sends the ticket code in a TicketRequest; the reply is parsed as GetPayChargeRecordResponse.
     */
    public void payTicket(Context context, UserServiceListener<GetPayChargeRecordResponse> listener, String code) {
        Gson gson = new Gson();
        String url = UUUtils.getBaseUrl(context, "account_pay_ticket") + "?access_token=" + access_token;
        TicketRequest request = new TicketRequest();
        request.setTicketcode(code);
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, GetPayChargeRecordResponse.class));
        task.addRequest(gson.toJson(request)).execute(url);
    }

    /**
     * No body is sent; the token alone selects the user's unread messages.
     */
    public void getUnreadMessage(Context context, UserServiceListener<GetUnReadMsgResponse> listener) {
        Gson gson = new Gson();
        String url = UUUtils.getBaseUrl(context, "account_get_unread_message") + "?access_token=" + access_token;
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, GetUnReadMsgResponse.class));
        task.execute(url);
    }

    /**
     * Sends the caller's SetReadMessageRequest as JSON with the stored token.
     */
    public void setReadMessage(Context context, UserServiceListener<ReponseBean> listener, SetReadMessageRequest request) {
        Gson gson = new Gson();
        String url = UUUtils.getBaseUrl(context, "account_set_read_message") + "?access_token=" + access_token;
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, ReponseBean.class));
        task.addRequest(gson.toJson(request)).execute(url);
    }

    /**
     * No body; returns the unread count for the token's user.
     */
    public void getUnreadMessageCount(Context context, UserServiceListener<GetUnreadMessageCountResponse> listener) {
        String url = UUUtils.getBaseUrl(context, "account_get_unread_message_count") + "?access_token=" + access_token;
        AccountHttpTask task = new AccountHttpTask(AccountHttpTaskDeal.createEntity(listener, GetUnreadMessageCountResponse.class));
        task.execute(url);
    }
}
