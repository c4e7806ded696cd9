/*
 * Posts an SMS verification code for a user profile to the profile server's check-user URL off the
 * main thread, then reports the outcome to a UULicense callback on the main thread. doInBackground
 * builds a form-style body from the profile's realm, the username, the code given to the
 * constructor and an optional device id. On an HTTP 200 it adds the response's set-cookie value to
 * the cookies already stored for that URL. onPostExecute treats only the exact body "1" as
 * success, and reports null or any other body as an error with false.
 */
package cn.jalterex.cloudconnect.tasks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.manager.UUCookieManager;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.utils.UUDeviceId;
import cn.jalterex.uuspeed.utils.UUStaticUrlUtils;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SMSAuthTask extends AsyncTask<UUProfile, Void, String> {
    private static String TAG = SMSAuthTask.class.getSimpleName();
    private Context mContext;
    private UUProfile uuProfile;
    private String code;
    private UULicense<Boolean> uuLicense;

    public SMSAuthTask(String smsCode, UULicense<Boolean> uuLicense, Context context) {
        this.code = smsCode;
        this.uuLicense = uuLicense;
        mContext = context;
    }

    @Override
    protected String doInBackground(UUProfile[] uuProfiles) {
        String result = null;
        try {
            // Only the first profile passed to execute is used; an empty array throws here and is
            // caught below, giving a null result.
            this.uuProfile = uuProfiles[0];
            UUDeviceId uuDeviceId = new UUDeviceId(mContext);
            PackageManager pm = mContext.getPackageManager();
            // The combined device id is sent only when READ_PHONE_STATE is granted; otherwise mac
            // stays empty and the body ends with "mac=".
            boolean isPhoneEnable = pm.checkPermission("android.permission.READ_PHONE_STATE", mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
            String mac = "";
            if(isPhoneEnable)
            {
                mac = uuDeviceId.getCombinedId();
            }
            String url = UUStaticUrlUtils.constructCheckUserUrl(this.uuProfile.getServer());
            // Values are joined without URL encoding, e.g. realm "r", user "u", code "123456" and
            // no permission give "r_id=r&u_id=u&p_id=123456&mac=".
            String body = "r_id=" + this.uuProfile.getRealm() + "&u_id=" + this.uuProfile.getUser().getUsername() + "&p_id=" + this.code + "&mac=" + mac;
            RequestBody requestBody = RequestBody.create(MediaType.parse("text"), body);
            Request request = new Request.Builder()
                    .url(UUStaticUrlUtils.constructCheckUserUrl(this.uuProfile.getServer()))
                    .post(requestBody)
                    .addHeader("Charset", "utf-8")
                    .build();
            OkHttpClient okHttpClient = new OkHttpClient();
            Response response = okHttpClient.newCall(request).execute();
            // Any status other than 200 yields null, which onPostExecute reports as "response
            // null".
            result = response.code() == 200 ? response.body().string() : null;
            if (response.code() != 200) {
                response.body().close();
            }
            // Cookies are saved only after a 200: the list loaded for the URL gets the new cookie
            // appended and the whole list is written back under the same URL.
            if (result != null) {
                UUCookieManager uuCookieManager = new UUCookieManager(mContext);
                HttpUrl httpUrl = HttpUrl.parse(url);
                List<Cookie> cookies = uuCookieManager.loadForRequest(httpUrl);
                cookies.add(UUCookieManager.parse(httpUrl, response.header("set-cookie")));
                uuCookieManager.saveFromResponse(httpUrl, cookies);
            }
        } catch (Exception e) {
            // Network, parsing and cookie failures all end as a null result, even after a 200 body
            // was read, so the callback cannot tell them apart.
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (s == null) {
            this.uuLicense.error(false, new Exception("response null"));
        } else if (s.equals("1")) {
            this.uuLicense.success(true);
        } else {
            this.uuLicense.error(false, new Exception("response not correct"));
        }
    }
}
