/*
 * Converts string URLs to OkHttp HttpUrl objects and passes cookies to a UUCookieStore.
 * saveFromResponse adds each response cookie under the parsed URL, and loadForRequest returns
 * whatever the store holds for that URL.
 */
package cn.jalterex.uuspeed.task.sm2;

import android.content.Context;

import cn.jalterex.uuspeed.manager.UUCookieStore;

import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SM2CookiesManager {
    private final UUCookieStore cookieStore;

    public SM2CookiesManager(Context context) {
        cookieStore = new UUCookieStore(context);
    }

    public void saveFromResponse(String url, List<Cookie> cookies) {
        // HttpUrl.parse yields null for a string it cannot parse, and that null is passed straight
        // to the store.
        HttpUrl httpurl = HttpUrl.parse(url);

        // A null or empty list adds nothing to the store.
        if (cookies != null && cookies.size() > 0) {
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie item = it.next();
                cookieStore.add(httpurl, item);
            }
        }
    }

    public List<Cookie> loadForRequest(String url) {
        HttpUrl httpurl = HttpUrl.parse(url);
        List<Cookie> cookies = cookieStore.get(httpurl);

        return cookies;
    }
}
