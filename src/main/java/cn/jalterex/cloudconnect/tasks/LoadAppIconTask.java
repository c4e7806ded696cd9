/*
 * Passes a byte array through the background step unchanged, then decodes it into a Bitmap on the
 * main thread and hands the result to the UULicense success callback.
 */
package cn.jalterex.cloudconnect.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import cn.jalterex.uuspeed.manager.UULicense;

public class LoadAppIconTask extends AsyncTask<byte[], Void, byte[]> {
    UULicense<Bitmap> iconLicense;

    public LoadAppIconTask(UULicense<Bitmap> license) {
        this.iconLicense = license;
    }

    @Override
    protected byte[] doInBackground(byte[]... params) {
        byte[] data = params[0];
        return data;
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        super.onPostExecute(bytes);
        // decodeByteArray returns null for bytes it cannot decode, and that null is still passed
        // to success. A null array throws at bytes.length.
        Bitmap img = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        iconLicense.success(img);
    }
}
