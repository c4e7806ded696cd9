/*
 * Downloads the user's application list and keeps two pieces of session state up to date: cookies
 * held by UUCookieManager and the "AuthToken" entry in private shared preferences. Certificate
 * profiles use a client built from UUManager's trust and key managers and a plain apps URL. Other
 * profiles send the stored UUDSESSID cookie, and their URL carries the saved token and the device
 * hardware code. A 200 reply is parsed with Gson into UUApp objects with icon URLs filled in, its
 * set-cookie is saved, and the token is replaced or cleared from the embedded auth info.
 */
package cn.jalterex.uuspeed.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import cn.jalterex.uuspeed.bean.UUApp;
import cn.jalterex.uuspeed.bean.UUGetAppResponse;
import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.bean.appserver.AuthJWTResponse;
import cn.jalterex.uuspeed.manager.UUCookieManager;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.manager.UUManager;
import cn.jalterex.uuspeed.utils.UUDeviceId;
import cn.jalterex.uuspeed.utils.UUStaticUrlUtils;
import cn.jalterex.uuspeed.utils.UUUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UUGetAppsTask extends AsyncTask<UUProfile, Void, List<UUApp>>{
    private UULicense<List> mUULicense;
    private Context context;
    /**
     * Cookie header text built during doInBackground; it starts with "a_type=4;" and then gets
     * UUDSESSID=value for each matching cookie, e.g. "a_type=4;UUDSESSID=abc".
     */
    StringBuilder uuCookie = new StringBuilder();

    public UUGetAppsTask(UULicense uuLicense, Context context){
        this.mUULicense = uuLicense;
        this.context = context;
    }
    @Override
    protected List<UUApp> doInBackground(UUProfile[] params) {
        List<UUApp> uuAppList = new ArrayList<>();
        try{
            UUProfile uuProfile = params[0];
            // Cookies are looked up under the check-user URL, where UUCheckUserTask saved the
            // session; url is reassigned to the apps URL further down.
            String url = UUStaticUrlUtils.constructCheckUserUrl(uuProfile.getServer());
            UUCookieManager uuCookieManager = new UUCookieManager(context);
            HttpUrl httpUrl = HttpUrl.parse(url);
            List<Cookie> cookieList = uuCookieManager.loadForRequest(httpUrl);
            uuCookie.append("a_type=4;");
            for (Cookie cookie : cookieList) {
                if (cookie.name().equals("UUDSESSID")) {
                    uuCookie.append(cookie.name());
                    uuCookie.append("=");
                    uuCookie.append(cookie.value());
                }
            }
            OkHttpClient client;
            // Certificate profiles get a client built with uuCookieManager, and their request
            // below carries no explicit cookie header.
            if(!uuProfile.isCertificate()) {
                client = UUUtils.getUnsafeOkHttpClient();
            }
            else {
                client = UUUtils.getSafeOkHttpClient(UUManager.getInstance().getTrustManagerFactory(), UUManager.getInstance().getKeyManagerFactory(), uuCookieManager);
            }

            SharedPreferences sharedPref = context.getSharedPreferences("AuthToken", Context.MODE_PRIVATE);

            Request request;


            if(uuProfile.isCertificate()){
                url = UUStaticUrlUtils.constructAppsUrl(uuProfile.getServer(), uuProfile.getRealm());
                request = new Request.Builder()
                        .url(url)
                        .get()
                        .addHeader("Charset", "utf-8")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("User-agent", "android")
                        .build();
            }else{
                // Null when no token has been saved yet; it is passed to constructAppsUrl as is.
                String authToken = sharedPref.getString("AuthToken", null);
                String hardwareCode = new UUDeviceId(context).getHardwareCodeSN();
                url = UUStaticUrlUtils.constructAppsUrl(uuProfile.getUser(), uuProfile.getServer(), uuProfile.getRealm(), authToken, hardwareCode);
                request = new Request.Builder()
                        .url(url)
                        .get()
                        .addHeader("Charset", "utf-8")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("User-agent", "android")
                        .addHeader("cookie", uuCookie.toString())
                        .build();
                Log.d("checkSession", "get apps, GET session");
            }


            Response response = client.newCall(request).execute();

            String appResponse = null;

            // Any non-200 status leaves appResponse null, which makes the result null and triggers
            // the error callback.
            if(response.code() == 200){
                appResponse = response.body().string();
            }
            if(appResponse != null){
                cookieList = uuCookieManager.loadForRequest(httpUrl);
                // The reply's set-cookie is appended to the stored cookies and saved back, so the
                // next request sends the refreshed session.
                cookieList.add(UUCookieManager.parse(httpUrl, response.header("set-cookie")));
                Log.d("checkSession", "get apps, SET session");
                uuCookieManager.saveFromResponse(httpUrl, cookieList);
                Log.e("appResonse", "length " + appResponse.length());
                Gson gson = new Gson();
                UUGetAppResponse getAppResponse = gson.fromJson(appResponse, UUGetAppResponse.class);
                for(UUApp uuApp : getAppResponse.getApp()){
                    // Each icon URL is derived from the server and the app's icon file name before
                    // the app is added.
                    uuApp.setIcon_url(UUStaticUrlUtils.constructIconUrl(uuProfile.getServer(), uuApp.getIcon_file()));
                    uuAppList.add(uuApp);
                }
                SharedPreferences.Editor editor = sharedPref.edit();
                AuthJWTResponse authResponse = gson.fromJson(getAppResponse.getSso_auth_info(), AuthJWTResponse.class);
                // Gson returns null for absent auth info; the app list is still returned and the
                // stored token is left unchanged.
                if(authResponse == null){
                    return uuAppList;
                }
                // A success code with a null or empty token keeps the old token. Any other code
                // removes the token, so the next non-certificate request builds its URL without
                // one.
                if("RESPONSE_SUCCESS".equals(authResponse.getError_code())){
                    if(authResponse.getToken() != null && !"".equals(authResponse.getToken())) {
                        editor.putString("AuthToken", authResponse.getToken());
                        editor.apply();
                    }
                }else{
                    editor.remove("AuthToken");
                    editor.apply();
                }

            }else{
                uuAppList = null;
            }

        }catch (Exception e){
            e.printStackTrace();
            // Any exception, including a JSON parse failure, discards apps already collected and
            // leads to the error callback.
            uuAppList = null;
        }
        return uuAppList;
    }

    @Override
    protected void onPostExecute(List<UUApp> list) {
        if(list == null){
            mUULicense.error(null, new NullPointerException());
        }else{
            mUULicense.success(list);
        }
    }
}
