package cn.jalterex.cloudconnect.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media provider (authority "media"), as far as Android's own Intent code calls it:
 * for an app of target SDK below 30, a file:// output handed to the camera is scanned into a
 * content:// uri ("scan_file") for the camera to write the picture to.
 * Robolectric has no media provider; a run registers this one with
 * Robolectric.setupContentProvider(MediaScanProvider.class, "media").
 */
public class MediaScanProvider extends ContentProvider {
    private final List<File> scanned = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method) || arg == null) {
            return null;
        }
        File file = new File(arg);
        int id = scanned.indexOf(file);
        if (id < 0) {
            scanned.add(file);
            id = scanned.size() - 1;
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + id));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
