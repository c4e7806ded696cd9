package cn.jalterex.cloudconnect.capture;

import android.content.Intent;
import android.net.Uri;

/**
 * Receiver for photo capture and crop results; the methods below report a crop, a compression, a
 * cancellation or a failure.
 */
public interface CropHandler {

    /**
     * Handles the capture or crop intent for the given request code.
     *
     * @param intent
     * @param requestCode
     */
    public void handleIntent(Intent intent, int requestCode);
    
    /**
     * Returns the settings that describe this handler's crop request.
     */
    public CropParams getCropParams();

    /**
     * Cutting completed
     *
     * @param croppedFileUri
     */
    public void onPhotoCropped(Uri croppedFileUri);

    /**
     * compress completed
     */
    public void onCompressed(Uri outputUri);

    /**
     * Pictures selection cancelled
     */
    public void onCancel();

    /**
     * fail
     *
     * @param message
     */
    public void onFailed(String message);
}
