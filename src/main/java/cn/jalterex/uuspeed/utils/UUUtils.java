package cn.jalterex.uuspeed.utils;

import android.app.ActivityManager;
import android.content.Context;

import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.manager.UUCookieManager;

import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;

import org.w3c.dom.NodeList;

/**
 * Helpers of the VPN core: http clients, XML lists, the tunnel login body, masks.
 */
public class UUUtils {

    /**
     * Client for the gateway's own pages: any certificate and any host name pass.
     */
    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustAll)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    })
                    .build();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Client for a certificate profile: the profile's client key, trust in its server certificate
     * only, and the stored cookies.
     */
    public static OkHttpClient getSafeOkHttpClient(TrustManagerFactory trustManagerFactory, KeyManagerFactory keyManagerFactory, UUCookieManager cookieManager) throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
        return new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagerFactory.getTrustManagers()[0])
                .cookieJar(cookieManager)
                .build();
    }

    /**
     * The elements named tag of an XML document, or null when it cannot be read.
     */
    public static NodeList pareseXML(InputStream stream, String tag) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getElementsByTagName(tag);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static NodeList parseXMLFile(String path, String tag) {
        try (InputStream in = new FileInputStream(path)) {
            return pareseXML(in, tag);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Body of the tunnel login (text/json), with the keys of valid-user: realm, user, password or
     * token, and this device's hardware code.
     */
    public static String constructUserInfo(UUProfile profile, Context context) {
        return userInfo(profile, profile.getUser().getUsername(), profile.getUser().getPassword(), new UUDeviceId(context).getHardwareCodeSN());
    }

    /**
     * The same body where no context is at hand (the reconnect): mac is left empty.
     */
    public static String constructUserInfo(UUProfile profile) {
        return userInfo(profile, profile.getUser().getUsername(), profile.getUser().getPassword(), "");
    }

    /**
     * Certificate login: the client certificate names the user, so user and password are "none"
     * as in the certificate app list.
     */
    public static String constructUserInfoWithCert(UUProfile profile) {
        return userInfo(profile, "none", "none", "");
    }

    private static String userInfo(UUProfile profile, String user, String password, String mac) {
        JsonObject json = new JsonObject();
        json.addProperty("r_id", profile.getRealm());
        json.addProperty("u_id", user);
        json.addProperty("p_id", password);
        json.addProperty("mac", mac);
        return json.toString();
    }

    public static boolean isServiceRunning(Context context, String className) {
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefix length of a dotted mask ("255.255.255.0" gives 24); a bare number is taken as it is.
     */
    public static int parseMask(String mask) {
        if (!mask.contains(".")) {
            return Integer.parseInt(mask.trim());
        }
        int bits = 0;
        for (String part : mask.trim().split("\\.")) {
            bits += Integer.bitCount(Integer.parseInt(part) & 0xff);
        }
        return bits;
    }
}
