/*
 * Persists one URL's cookies as a comma-joined string in private SharedPreferences, keyed by that
 * URL. The constructor loads them once into an array that getCookies and setCookies use, while
 * saveCookies writes to preferences without touching that array.
 */
package cn.jalterex.uuspeed.task.sm2;

import android.content.Context;
import android.content.SharedPreferences;

public class SM2CookieStore {
    private static final String LOG_TAG = "UUCookieStore";

    private static final String COOKIE_PREFS = "Cookies_Prefs";

    private Context context;
    private SharedPreferences cookiePrefs;

    private String url;
    private String[] cookies;

    public SM2CookieStore(Context context, String url) {
        this.context = context;
        this.cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        this.url = url;
        this.cookies = loadCookies();
    }

    public String[] loadCookies() {
        String saved = cookiePrefs.getString(url, "");
        // A missing key gives an empty string, which becomes an empty array rather than an array
        // holding one empty element.
        String[] cookies = saved.isEmpty() ? new String[0] : saved.split(",");

        return cookies;
    }

    public void saveCookies(String[] cookies) {
        String cookieStr = "";
        for (int i = 0; i < cookies.length; i++) {
            // Each cookie gets a trailing comma, so {a, b} is stored as "a,b,", and split drops
            // the final empty piece when loading.
            cookieStr += cookies[i] + ",";
        }
        cookiePrefs.edit().putString(url, cookieStr).commit();
    }

    public String[] getCookies() {
        return cookies;
    }

    public void setCookies(String[] cookies) {
        this.cookies = cookies;
    }
}
