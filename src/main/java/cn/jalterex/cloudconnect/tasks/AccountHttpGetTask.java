/*
 * Splits a request into a background fetch and a UI-thread callback. doInBackground returns the
 * body string or null, and onPostExecute chooses success or error from that value alone.
 */
package cn.jalterex.cloudconnect.tasks;

import android.os.AsyncTask;

import cn.jalterex.cloudconnect.inteface.HttpInteface;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GETs params[0] and hands the raw body to the listener on the UI thread; like AccountHttpTask,
 * only status 200 counts and any other outcome gives error(null).
 */
public class AccountHttpGetTask extends AsyncTask<String, Void, String> {
    private HttpInteface<String> listener;

    public AccountHttpGetTask(HttpInteface<String> listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            Request request = new Request.Builder()
                    .url(params[0])
                    .get()
                    .addHeader("Charset", "utf-8")
                    .build();
            Response response = new OkHttpClient().newCall(request).execute();
            if (response.code() == 200) {
                // An empty 200 body returns an empty string, which still counts as success; only
                // null leads to error.
                return response.body().string();
            }
            response.close();
        } catch (Exception e) {
            // Network errors, a malformed URL and a missing params[0] all end up here and fall
            // through to return null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (s == null) {
            listener.error(null);
        } else {
            listener.success(s);
        }
    }
}
