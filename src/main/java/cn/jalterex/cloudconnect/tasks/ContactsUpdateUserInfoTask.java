/*
 * Sends an edited User as JSON to the URL given to execute, with Gson serializing it and OkHttp
 * doing the POST on a background thread. A 200 body is parsed into ContactsUserResponse and passed
 * to success or error on the main thread.
 */
package cn.jalterex.cloudconnect.tasks;

import android.os.AsyncTask;
import android.util.Log;

import cn.jalterex.cloudconnect.contacts.ContactsUserResponse;
import cn.jalterex.cloudconnect.contacts.bean.User;
import cn.jalterex.cloudconnect.inteface.HttpInteface;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ContactsUpdateUserInfoTask extends AsyncTask<String, Void, ContactsUserResponse> {
    private HttpInteface<ContactsUserResponse> inteface;
    private User request;

    public ContactsUpdateUserInfoTask(HttpInteface<ContactsUserResponse> inteface, User request) {
        this.inteface = inteface;
        this.request = request;
    }

    @Override
    protected ContactsUserResponse doInBackground(String... params) {
        String url = params[0];
        Gson gson = new Gson();
        Log.e("request", gson.toJson(request));
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), gson.toJson(request));
        // From here the local Request shadows the User field, which has already been turned into
        // the body.
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Charset", "utf-8")
                .build();
        OkHttpClient client = new OkHttpClient();
        try {
            Response response = client.newCall(request).execute();
            String result = null;
            // Only status 200 is read. Any other status closes the body and yields null, and a
            // parse or I/O exception also yields null.
            if (response.code() == 200) {
                result = response.body().string();
            } else {
                response.body().close();
            }
            if (result == null) {
                return null;
            } else {
                return gson.fromJson(result, ContactsUserResponse.class);
            }
        } catch (JsonParseException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ContactsUserResponse response) {
        super.onPostExecute(response);
        // error receives null when the call failed, or the parsed response when its code is "FL".
        // Any other code goes to success.
        if (response == null || "FL".equals(response.getCode())) {
            inteface.error(response);
        } else {
            inteface.success(response);
        }
    }
}
