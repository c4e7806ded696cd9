/*
 * Results from the camera, gallery and crop screens all come back through handleResult with a
 * request code. Each result ends in at most one handler callback, or in a crop intent passed to
 * handler.handleIntent, whose result returns as REQUEST_CROP. params.uri is the single working
 * file shared by every step: the camera writes to it, a picked image is copied into it and the
 * crop writes over it.
 */
package cn.jalterex.cloudconnect.capture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Camera, gallery and crop intents for a CropParams, and the handling of their results: a picked
 * image is copied to params.uri, cropped there when params.enable, and then either reported as it
 * is or compressed into a new file.
 */
public class CropHelper {

    /**
     * handleResult switches on these codes; REQUEST_CROP is also the code given to
     * handler.handleIntent.
     */
    private static final int REQUEST_PICK = 127;
    private static final int REQUEST_CAMERA = 128;
    private static final int REQUEST_CROP = 129;

    private static final String CROP_DIR = "crop";

    /** A new file uri in the crop folder of the external storage. */
    public static Uri generateUri() {
        File dir = new File(Environment.getExternalStorageDirectory(), CROP_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name comes from the current time in milliseconds, so two calls in the same
        // millisecond give the same file.
        return Uri.fromFile(new File(dir, "image-" + System.currentTimeMillis() + ".jpg"));
    }

    public static Intent buildCameraIntent(CropParams params) {
        // The camera writes its photo to params.uri, so handleResult never reads the result intent
        // for REQUEST_CAMERA.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    public static Intent buildGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // With cropping on, the crop extras are sent with the pick itself, so a picker that crops
        // may already fill params.uri; otherwise only the MIME type filters the choice.
        if (params.enable) {
            intent.setDataAndType(params.uri, params.type);
            putCropExtras(intent, params);
        } else {
            intent.setType(params.type);
        }
        return intent;
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null) {
            return;
        }
        // A cancel is reported before params are read; any other result that is not OK is dropped
        // with no callback.
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        CropParams params = handler.getCropParams();
        if (params == null) {
            handler.onFailed("No crop params");
            return;
        }
        switch (requestCode) {
            case REQUEST_CROP:
            case REQUEST_PICK:
                File file = new File(params.uri.getPath());
                // A non-empty file at params.uri means the result is already written there, so no
                // copy or further crop is done.
                if (file.length() > 0) {
                    done(handler, params);
                    return;
                }
                // Otherwise the chosen content is copied into params.uri, so every later step
                // works on that local file.
                Uri source = data == null ? null : data.getData();
                if (source == null || !copy(params, source, file)) {
                    handler.onFailed("Cannot read the picked image");
                    return;
                }
                cropOrDone(handler, params);
                break;
            case REQUEST_CAMERA:
                cropOrDone(handler, params);
                break;
            default:
                break;
        }
    }

    private static void cropOrDone(CropHandler handler, CropParams params) {
        if (params.enable) {
            // The crop reads and overwrites params.uri in place; its result comes back as
            // REQUEST_CROP, where the now non-empty file leads to done.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(params.uri, params.type);
            putCropExtras(intent, params);
            handler.handleIntent(intent, REQUEST_CROP);
        } else {
            done(handler, params);
        }
    }

    private static void done(CropHandler handler, CropParams params) {
        // With compress off, params.uri is reported as it stands; with it on, the smaller copy
        // goes to a new generateUri file and params.uri is left unchanged.
        if (!params.compress) {
            handler.onPhotoCropped(params.uri);
            return;
        }
        Uri output = generateUri();
        if (compress(params, new File(output.getPath()))) {
            handler.onCompressed(output);
        } else {
            handler.onFailed("Cannot compress the image");
        }
    }

    private static void putCropExtras(Intent intent, CropParams params) {
        intent.putExtra("crop", params.crop)
                .putExtra("scale", params.scale)
                .putExtra("aspectX", params.aspectX)
                .putExtra("aspectY", params.aspectY)
                .putExtra("outputX", params.outputX)
                .putExtra("outputY", params.outputY)
                .putExtra("return-data", params.returnData)
                .putExtra("outputFormat", params.outputFormat)
                .putExtra("noFaceDetection", params.noFaceDetection)
                .putExtra("scaleUpIfNeeded", params.scaleUpIfNeeded)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /**
     * Copies in 8192-byte chunks. A null stream, IOException or SecurityException gives false, and
     * both streams are closed either way.
     */
    private static boolean copy(CropParams params, Uri source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = params.context.getContentResolver().openInputStream(source);
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** Writes params.uri's image, scaled down to fit compressWidth x compressHeight, as JPEG. */
    private static boolean compress(CropParams params, File target) {
        String path = params.uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        int sample = 1;
        // Doubles the sample while both halved sides still reach the target. For 4000x3000 into
        // 1000x1000, sample 2 gives 2000x1500, but sample 4 would give a height of 750, so the
        // sample stays 2.
        while (options.outWidth / (sample * 2) >= params.compressWidth
                && options.outHeight / (sample * 2) >= params.compressHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        // Continuing the example, 2000x1500 gets scale min(0.5, 0.667) = 0.5 and becomes 1000x750;
        // the cap at 1 means images that are already small enough are never enlarged.
        float scale = Math.min(1f, Math.min((float) params.compressWidth / bitmap.getWidth(),
                (float) params.compressHeight / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // The larger bitmap is freed at once; the finally block frees whichever bitmap is
            // left.
            bitmap.recycle();
            bitmap = scaled;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, params.compressQuality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
            bitmap.recycle();
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
