/*
 * Static helpers used across the app. They build login names, check mobile and email formats, read
 * baseinfo.properties from assets, launch installed apps or a browser, normalise URLs, copy to the
 * clipboard, show toasts and derive an identifier from a server URL. The static sharedPreferences
 * field must be assigned before getBaseUrl is called.
 */
package cn.jalterex.cloudconnect.tools;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cn.jalterex.cloudconnect.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UUUtils {

    public static final String HTTP = "http";
    public static final String HTTPS = "https";
    public static final String TAG = "UUUtils";

    /**
     * Lowercases both parts and turns spaces in the realm into underscores: "Bob" and "My Realm"
     * give "bob@my_realm". Null input throws.
     */
    public static String paraseLoginname(String username, String relam) {
        String loginName = "";
        loginName += username.toLowerCase() + "@" + relam.toLowerCase().replace(" ", "_");
        return loginName;
    }

    public static boolean checkMobileNumber(String mobilenumber) {
        boolean flag = false;
        try {
            // Accepts exactly 11 digits: a leading 1, a two-digit prefix from the listed ranges,
            // then eight digits, so "13812345678" matches and "12012345678" does not.
            String check = "^1((3[0-9]|4[57]|5[0-35-9]|7[0123456789]|8[0-9])\\d{8}$)";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(mobilenumber);
            // A null number throws inside the try, so the method returns false instead of
            // throwing.
            flag = matcher.matches();
        } catch (Exception e) {
        }
        return flag;
    }

    public static boolean checkEmail(String email) {
        boolean flag = false;
        try {
            // Matches the whole string: a local part of word characters and listed symbols in
            // dot-separated pieces, an @, one or more domain labels each followed by a dot, then a
            // final label that does not start or end with a hyphen.
            String check = "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Read by getBaseUrl without a null check.
     */
    public static SharedPreferences sharedPreferences;

    /**
     * Returns null if the asset cannot be opened or parsed, so callers that use the result
     * directly fail then.
     */
    public static Properties getProperties(Context context) {
        String assetsname = "baseinfo.properties";
        InputStream ins = null;
        try {
            ins = context.getAssets().open(assetsname);
        } catch (IOException ioe) {
            Log.e(TAG, "open asset context file exception ", ioe);
        }
        if (ins != null) {
            Properties properties = new Properties();

            try {
                properties.load(ins);
                return properties;
            } catch (IOException ioe) {
                Log.e(TAG, "load properties file exception", ioe);
            } finally {
                try {
                    ins.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    public static boolean checkPackage(String packageName, Context context) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // A package counts as installed when this lookup does not throw NameNotFoundException.
            context.getPackageManager().getApplicationInfo(packageName, 8192);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void runAppWithPackageName(String packagename, Context context) {
        PackageInfo pi = null;
        // Shows a toast and stops when the name is null or empty or the package is not installed.
        if (!checkPackage(packagename, context)) {
            Toast.makeText(context, R.string.self_not_install_this_app, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            pi = context.getPackageManager().getPackageInfo(packagename, 0);
            Intent resolveIntent = new Intent("android.intent.action.MAIN", null);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

            // Uses the first activity in that package that answers ACTION_MAIN; if there is none,
            // nothing is started.
            ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
            if (ri != null) {
                String resolvedPackageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                // NEW_TASK lets the launch work from a context that is not an Activity.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName componentName = new ComponentName(resolvedPackageName, className);

                launchIntent.setComponent(componentName);

                context.startActivity(launchIntent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void runAppWithBrower(String url, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // With no app able to handle the URI, startActivity throws ActivityNotFoundException,
        // which is not caught here.
        context.startActivity(intent);
    }

    public static String getVersion(Context context) {
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String checkRelayIsAlive(String url) {
        String urlTemp = checkUrl(url) + "_/rweb/?uuspeed_baseconfig";
        return urlTemp;
    }

    public static boolean isEmpty(String string) {
        // Strings that hold only whitespace also count as empty.
        return string == null || "".equals(string.trim());
    }

    public static void showToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    public static String checkUrl(String url) {
        String urlTemp = url;
        // Adds a slash only when one is missing; a null url throws.
        if (!urlTemp.endsWith("/")) {
            urlTemp += "/";
        }
        return urlTemp;
    }

    public static void copy(String string, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Leading and trailing whitespace is trimmed before the text is copied.
        cmb.setText(string.trim());
    }

    public static String parseSex(Context context, String sex) {
        String sexStr = null;
        // "0" maps to male, "1" to female, and anything else, including null, to other.
        if ("0".equals(sex)) {
            sexStr = context.getResources().getString(R.string.user_male);
        } else if ("1".equals(sex)) {
            sexStr = context.getResources().getString(R.string.user_female);
        } else {
            sexStr = context.getResources().getString(R.string.user_other);
        }
        return sexStr;
    }

    public static String getUUID() {
        UUID uuid = UUID.randomUUID();
        // Removing the hyphens leaves 32 hex characters.
        String uniqueid = uuid.toString().replaceAll("-", "");
        return uniqueid;
    }

    public static String getBaseUrl(Context context, String name) {
        Properties properties = UUUtils.getProperties(context);
        String url = "";
        // A stored account_base value takes priority over the one in the properties file.
        if (UUUtils.sharedPreferences.getString("account_base", null) == null) {
            url = properties.getProperty("account_base");
        } else {
            url = UUUtils.sharedPreferences.getString("account_base", null);
        }
        String result = checkUrl(checkUrl(url) + properties.getProperty(name));
        return result;
    }

    public static String getSystemLang(Context context) {
        String able = context.getResources().getConfiguration().locale.getCountry();
        Log.e("language", able);
        // Only the country code is checked: CN maps to zh_CN, and every other country, US
        // included, gets en_US.
        if (able.contains("CN")) {
            return "zh_CN";
        } else if (able.contains("US")) {
            return "en_US";
        }
        return "en_US";
    }

    public static boolean checkPermession(String permession, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean permission = (pm.checkPermission(permession, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        if (!permission)
            return false;
        else
            return true;
    }

    public static String getUUIDWithServer(String server) {
        String[] stringList = checkUrl(server).split("/");
        if (stringList.length > 3) {
            return stringList[3];
        } else {
            // strip the scheme prefix ("https://" is 8 chars, "http://" is 7)
            if (server.contains("https")) {
                if (server.endsWith("/"))
                    return server.substring(8, server.length() - 1);
                else
                    return server.substring(8);
            } else if (server.contains("http")) {
                if (server.endsWith("/"))
                    return server.substring(7, server.length() - 1);
                else
                    return server.substring(7);
            } else {
                // A server string without "http" in it gets this fixed label.
                return "云连接";
            }
        }
    }
}
