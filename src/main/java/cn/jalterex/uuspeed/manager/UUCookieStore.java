package cn.jalterex.uuspeed.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps the gateway's cookies in private shared preferences, one entry per host and cookie name,
 * so every new store of the same context sees them.
 */
public class UUCookieStore {
    private static final String COOKIE_PREFS = "UUCookies_Prefs";

    private SharedPreferences cookiePrefs;

    public UUCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A null url or cookie is ignored; an expired cookie removes the stored one of its name.
     */
    public void add(HttpUrl url, Cookie cookie) {
        if (url == null || cookie == null) {
            return;
        }
        String key = url.host() + "|" + cookie.name();
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            cookiePrefs.edit().remove(key).commit();
        } else {
            cookiePrefs.edit().putString(key, cookie.toString()).commit();
        }
    }

    /**
     * Returns a new list, which callers may add to; empty for a null url.
     */
    public List<Cookie> get(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        if (url == null) {
            return cookies;
        }
        String prefix = url.host() + "|";
        for (String key : cookiePrefs.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                Cookie cookie = Cookie.parse(url, cookiePrefs.getString(key, ""));
                if (cookie != null && cookie.matches(url) && cookie.expiresAt() >= System.currentTimeMillis()) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }
}
