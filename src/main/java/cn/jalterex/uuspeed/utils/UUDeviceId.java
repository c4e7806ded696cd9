package cn.jalterex.uuspeed.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

/**
 * Identifiers of this device that the gateway binds a login to. Both are stable hashes: where the
 * phone's own ids cannot be read (Android 10 and later, or no permission) ANDROID_ID stands alone.
 */
public class UUDeviceId {
    private Context context;

    public UUDeviceId(Context context) {
        this.context = context;
    }

    /**
     * Sent as mac in valid-user and listuuapp.
     */
    public String getHardwareCodeSN() {
        return md5(androidId() + Build.MANUFACTURER + Build.MODEL);
    }

    /**
     * Sent as mac by the SMS step; adds the phone's device id when it can be read.
     */
    public String getCombinedId() {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getDeviceId() != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
            // no READ_PHONE_STATE, or not allowed on this Android version
        }
        return md5(deviceId + androidId() + Build.MANUFACTURER + Build.MODEL);
    }

    private String androidId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return text;
        }
    }
}
