package cn.jalterex.uuspeed.manager;

import android.content.Context;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * okhttp cookie jar on top of UUCookieStore; the session cookie of the gateway (UUDSESSID) lives
 * here between requests.
 */
public class UUCookieManager implements CookieJar {
    private final UUCookieStore cookieStore;

    public UUCookieManager(Context context) {
        cookieStore = new UUCookieStore(context);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Callers add Cookie.parse results unchecked, so entries may be null.
        for (Cookie cookie : cookies) {
            cookieStore.add(url, cookie);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.get(url);
    }
}
