/*
 * Serializes a ContactsRequest with Gson, POSTs it as JSON to the URL given to execute, parses a
 * 200 body into ContactsResponse, and routes the result to success or error on the main thread.
 */
package cn.jalterex.cloudconnect.tasks;

import android.os.AsyncTask;
import android.util.Log;

import cn.jalterex.cloudconnect.contacts.ContactsRequest;
import cn.jalterex.cloudconnect.contacts.ContactsResponse;
import cn.jalterex.cloudconnect.inteface.HttpInteface;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ContactsTask extends AsyncTask<String, Void, ContactsResponse> {
    private HttpInteface<ContactsResponse> inteface;
    private ContactsRequest request;

    public ContactsTask(HttpInteface<ContactsResponse> inteface, ContactsRequest request) {
        this.inteface = inteface;
        this.request = request;
    }

    @Override
    protected ContactsResponse doInBackground(String... params) {
        String url = params[0];
        Gson gson = new Gson();
        Log.e("request", gson.toJson(request));
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), gson.toJson(request));
        // This local Request hides the field named request from here on; the field was already
        // serialized into the body above.
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Charset", "utf-8")
                .build();
        OkHttpClient client = new OkHttpClient();
        try {
            Response response = client.newCall(request).execute();
            String result = null;
            // A non-200 status closes the body and returns null. A JsonParseException or
            // IOException also returns null; other runtime exceptions are not caught here.
            if (response.code() == 200) {
                result = response.body().string();
            } else {
                response.body().close();
            }
            if (result == null) {
                return null;
            } else {
                return gson.fromJson(result, ContactsResponse.class);
            }
        } catch (JsonParseException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ContactsResponse response) {
        super.onPostExecute(response);
        // A code of "FL" counts as failure, like a null response, so error may receive either null
        // or a parsed response. Any other code, including a null one, goes to success.
        if (response == null || "FL".equals(response.getCode())) {
            inteface.error(response);
        } else {
            inteface.success(response);
        }
    }
}
