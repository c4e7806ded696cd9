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
        // Entries may be null (a response that set no cookie); the store skips them.
        for (Cookie cookie : cookies) {
            cookieStore.add(url, cookie);
        }
    }

    /** The cookie a set-cookie header sets, or null when the response set none. */
    public static Cookie parse(HttpUrl url, String setCookie) {
        return setCookie == null ? null : Cookie.parse(url, setCookie);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.get(url);
    }
}
