/*
 * Downloads and decodes one image off the UI thread and reports the result to a UULicense
 * callback. doInBackground either returns the Bitmap, or stores the caught exception in a field
 * and returns null. onPostExecute runs after it and uses a null result to choose error, passing
 * the stored exception along.
 */
package cn.jalterex.cloudconnect.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import cn.jalterex.uuspeed.manager.UULicense;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GETs the icon at params[0] and decodes it. On the UI thread the license gets success(bitmap),
 * or error(null, e) when the download fails, the status is not 200 or the bytes are no image.
 */
public class NormalIconBitmapTask extends AsyncTask<String, Void, Bitmap> {
    private UULicense<Bitmap> license;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs afterwards,
     * so the value is set before it is read; it stays null after a successful decode.
     */
    private Exception exception;

    public NormalIconBitmapTask(UULicense<Bitmap> license) {
        this.license = license;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            Request request = new Request.Builder()
                    .url(params[0])
                    .get()
                    .build();
            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();
            try {
                if (response.code() != 200) {
                    throw new Exception("HTTP " + response.code());
                }
                byte[] bytes = response.body().bytes();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    throw new Exception("Not an image");
                }
                return bitmap;
            } finally {
                // Closing in finally releases the response on every path, including the two
                // exceptions thrown above.
                response.close();
            }
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap != null) {
            license.success(bitmap);
        } else {
            license.error(null, exception);
        }
    }
}
