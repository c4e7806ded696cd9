/*
 * Holds the settings for one image pick-and-crop request as public mutable fields that callers
 * read or change directly. The constructor fills every field with a default and then asks
 * CropHelper.generateUri for the target uri. A new instance is therefore ready to use with a 1:1
 * crop to 300 by 300, JPEG output and compression off.
 */
package cn.jalterex.cloudconnect.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class CropParams {

    public static final int DEFAULT_ASPECT = 1;
    public static final String CROP_TYPE = "image/*";
    /**
     * Enum toString gives the constant's name, so this holds "JPEG".
     */
    public static final String OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG.toString();
    public static final int DEFAULT_OUTPUT = 300;
    public static final int DEFAULT_COMPRESS_QUALITY = 90;
    public static final int DEFAULT_COMPRESS_WIDTH = 640;
    public static final int DEFAULT_COMPRESS_HEIGHT = 854;

    public Uri uri;
    public Context context;

    public String type;

    public boolean scale;
    public boolean returnData;
    public boolean noFaceDetection;

    public boolean scaleUpIfNeeded;
    public boolean enable;

    public int aspectX;

    public int aspectY;
    public int outputX;
    public int outputY;
    public boolean compress;
    public int compressQuality;
    public int compressWidth;
    public int compressHeight;

    public String outputFormat;
    public String crop;
    public boolean rotateToCorrectDirection;

    public CropParams(Context context) {
        this.context = context;
        this.type = CROP_TYPE;
        this.outputFormat = OUTPUT_FORMAT;
        // crop is a String, so it is set to the text "true" rather than a boolean.
        this.crop = "true";
        this.scale = true;
        this.returnData = false;
        this.noFaceDetection = true;
        this.scaleUpIfNeeded = true;
        this.enable = true;
        this.rotateToCorrectDirection = false;
        this.compress = false;
        this.compressQuality = DEFAULT_COMPRESS_QUALITY;
        this.compressWidth = DEFAULT_COMPRESS_WIDTH;
        this.compressHeight = DEFAULT_COMPRESS_HEIGHT;
        this.aspectX = DEFAULT_ASPECT;
        this.aspectY = DEFAULT_ASPECT;
        this.outputX = DEFAULT_OUTPUT;
        this.outputY = DEFAULT_OUTPUT;

        // Runs last, after every other default is set, so each new instance gets its own uri from
        // CropHelper.generateUri.
        this.refreshUri();
    }

    /**
     * Replaces only uri with a new value from CropHelper.generateUri; every other field keeps its
     * current setting.
     */
    public void refreshUri() {
        this.uri = CropHelper.generateUri();
    }
}
