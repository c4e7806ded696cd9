/*
 * Sets up process-wide services when the Android application starts. onCreate runs these steps in
 * order: crash reporting, the greenDAO session, the default shared preferences, the HTTPS socket
 * factory and Fresco, the Belrazo account manager with its UI callbacks, and finally a
 * preference-key and profile migration. The order matters because updateDate reads the
 * sharedPreferences field and the daoSession set by earlier steps, and would throw a
 * NullPointerException if run before them. Other code reaches the same preferences and DAO session
 * through the two getters, and reaches the preferences through the static
 * UUUtils.sharedPreferences as well.
 */
package cn.jalterex.cloudconnect.application;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import cn.jalterex.cloudconnect.conment.Conment;
import cn.jalterex.cloudconnect.bean.EventBusAction;
import cn.jalterex.cloudconnect.database.entity.DaoMaster;
import cn.jalterex.cloudconnect.database.entity.DaoSession;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.belrazo.activity.MXContactsActivity;
import cn.jalterex.cloudconnect.belrazo.activity.MXContactsUserActivity;
import cn.jalterex.cloudconnect.belrazo.bean.BelrazoInviteCallBack;
import cn.jalterex.cloudconnect.sqlite.DBDao;
import cn.jalterex.cloudconnect.sqlite.DBOpenHelper;
import cn.jalterex.cloudconnect.tools.ElnImageDownloaderFetcher;
import cn.jalterex.cloudconnect.tools.UUUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.githang.androidcrash.AndroidCrash;
import com.githang.androidcrash.reporter.mailreporter.CrashEmailReporter;
import com.belrazo.binder.sdk.InviteToChatCallback;
import com.belrazo.binder.sdk.InviteToMeetCallback;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.UserProfileCallback;
import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXChatCustomizer;
import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXGroupChatSession;
import com.belrazo.sdk.MXGroupChatSessionCallback;
import com.belrazo.sdk.MXSDKException;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.database.Database;

/**
 * Application entry point. It sets up crash reporting, the greenDAO session, shared preferences,
 * the Fresco image pipeline and Belrazo callbacks once per process.
 */
public class MainApplication extends MultiDexApplication {

    public static final boolean ENCRYPTED = false;
    private SharedPreferences sharedPreferences;

    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is registered before the other steps, so the reporter is already in
        // place while they run.
        initCrashHandle();
        initGreenDao();
        initSharedPreferences(PreferenceManager.getDefaultSharedPreferences(this));
        initImageManager();
        initBelrazo();
        updateDate();
    }

    /**
     * Renames legacy preference keys and copies VPN profiles from the older SQLite store into
     * greenDAO. A legacy flag is moved only when it is true. For example, with
     * vpn_auto_connect=true, auto_connect becomes true and vpn_auto_connect is removed, so the
     * next launch reads the default false and skips the branch. A stored false stays under the old
     * key.
     */
    private void updateDate(){
        DBDao dbDao = new DBDao(this);
        boolean isGeneral = sharedPreferences.getBoolean("IS_GENERAL",true);
        boolean autoconnect = sharedPreferences.getBoolean("vpn_auto_connect",false);
        boolean autoupdate = sharedPreferences.getBoolean("vpn_auto_update",false);
        if (autoconnect) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("auto_connect",true);
            editor.remove("vpn_auto_connect");
            editor.commit();
        }

        if (autoupdate){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("auto_update",true);
            editor.remove("vpn_auto_update");
            editor.commit();
        }

        // Writes IS_GENERAL back with its current value, so a missing key is saved as the default
        // true.
        sharedPreferences.edit().putBoolean("IS_GENERAL",isGeneral).commit();
        // Each profile returned by the SQLite helper DBDao is inserted into the greenDAO
        // VPNProfile table through the session created in initGreenDao.
        for (VPNProfile profile : dbDao.findAll()){
            daoSession.getVPNProfileDao().insert(profile);
        }
    }

    /**
     * Belrazo credentials come from the properties returned by UUUtils.getProperties.
     */
    private void initBelrazo() {
        // If either key is absent, getProperty returns null and that null is what createInstance
        // receives.
        Properties properties = UUUtils.getProperties(this);
        try {
            // If createInstance throws InvalidParameter, control jumps to the empty catch, and
            // none of the customizer or chat callbacks below are registered.
            MXAccountManager.createInstance(getApplicationContext(),
                    properties.getProperty("BELRAZO_CLIENTID"), properties.getProperty("BELRAZO_CLIENTSECRET"), false);
            MXUICustomizer.setUserProfileCallback(new UserProfileCallback() {
                @Override
                public void openUserProfile(String accountUniqueId, Bundle params) {
                    Intent intent = new Intent(MainApplication.this.getBaseContext(), MXContactsUserActivity.class);
                    // NEW_TASK is required because startActivity is called on an application
                    // context rather than on an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("account_uniqueid", accountUniqueId);
                    startActivity(intent);
                }
            });

            // Each ForceInvisible setter receives false, so none of these chat elements is forced
            // hidden.
            MXChatCustomizer.setYourPlanForceInvisible(false);
            MXChatCustomizer.setCopyrightForceInvisible(false);
            MXChatCustomizer.setClipForceInvisible(false);

            MXUICustomizer.setChatInviteCallback(new InviteToChatCallback()
            {
                @Override
                public void onInviteToChat(String chatSessionId, Bundle param)
                {
                    Intent intent = new Intent(MainApplication.this.getBaseContext(),MXContactsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Invite type 1 means chat and 2 means meet. Only the chat path stores its
                    // session id, in BelrazoInviteCallBack.chatSessionId.
                    intent.putExtra("BELRAZO_INVATE_TYPE",Conment.TYPE_OF_CHAT);
                    BelrazoInviteCallBack.getInstance();
                    // The chat session id goes into a static field rather than an intent extra,
                    // and each new chat invite overwrites the previous value.
                    BelrazoInviteCallBack.chatSessionId = chatSessionId;
                    startActivity(intent);
                }
            });

            MXUICustomizer.setMeetInviteCallback(new InviteToMeetCallback()
            {
                @Override
                public void onInviteToMeet(String meetSessionKey, String meetId, Bundle param)
                {
                    Intent intent = new Intent(MainApplication.this.getBaseContext(),MXContactsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The meet path passes only the invite type; meetSessionKey and meetId are not
                    // forwarded to the activity.
                    intent.putExtra("BELRAZO_INVATE_TYPE",Conment.TYPE_OF_MEETING);
                    startActivity(intent);
                }
            });

            MXChatManager.getInstance().setGroupChatSessionCallback(new MXGroupChatSessionCallback() {
                @Override
                public void onGroupChatSessionCreated(MXGroupChatSession session) {

                }

                @Override
                public void onGroupChatSessionUpdated(MXGroupChatSession session) {
                    // Only updates post an event: a REFRESH_UNREADMSG action on the default
                    // EventBus. The created and deleted callbacks do nothing.
                    EventBus.getDefault().post(new EventBusAction(EventBusAction.REFRESH_UNREADMSG));
                }

                @Override
                public void onGroupChatSessionDeleted(MXGroupChatSession session) {

                }
            });
        } catch (MXSDKException.InvalidParameter invalidParameter) {

        }
    }

    private void initImageManager(){
        // Installs the default HTTPS socket factory before Fresco is initialized with the custom
        // network fetcher. Downsampling lets Fresco decode large images at a reduced size.
        trustAllHosts();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setNetworkFetcher(new ElnImageDownloaderFetcher()).setDownsampleEnabled(true).build();
        Fresco.initialize(this, config);
    }

    /**
     * Builds a TLS context whose trust managers come from the default TrustManagerFactory, and
     * sets its socket factory as the default for HttpsURLConnection.
     */
    private static void trustAllHosts() {

        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            SSLContext sc = SSLContext.getInstance("TLS");
            // A null key manager array means no client certificate is offered.
            sc.init(null, trustManagers, new java.security.SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            // On any failure the stack trace is printed, and the previous default socket factory
            // stays in place.
            e.printStackTrace();
        }
    }

    private void initSharedPreferences(SharedPreferences sharedPreferences){
        this.sharedPreferences = sharedPreferences;
        // The same instance is published to the static UUUtils field, so helper code reads the
        // same preferences.
        UUUtils.sharedPreferences = sharedPreferences;
    }

    private void initGreenDao() {
        // Opens, or creates, the database named connect-db through DBOpenHelper; the single
        // session is kept for the life of the process.
        DaoMaster.DevOpenHelper helper = new DBOpenHelper(this, "connect-db");
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }

    private void initCrashHandle() {
        CrashEmailReporter crashEmailReporter = new CrashEmailReporter(this);
        crashEmailReporter.setReceiver("crash.receiver@mail.example");
        crashEmailReporter.setSender("crash.sender@mail.example");
        crashEmailReporter.setSendPassword("YOUR_SMTP_PASSWORD");
        crashEmailReporter.setSMTPHost("smtp.qq.com");
        crashEmailReporter.setPort("465"); // The port is string type
        AndroidCrash.getInstance().setCrashReporter(crashEmailReporter).init(this);
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Returns null if called before onCreate has run initGreenDao.
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }
}
