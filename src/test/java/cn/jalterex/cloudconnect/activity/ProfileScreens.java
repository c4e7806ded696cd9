package cn.jalterex.cloudconnect.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.database.entity.VPNProfileDao;
import cn.jalterex.cloudconnect.host.AppHost;
import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.bean.UUUserInfo;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.manager.UUManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.account.AccountStandIn;
import standin.gateway.GatewayStandIn;

/**
 * The profile and settings jobs start from the app's icon with one stored gateway profile (alice
 * of the gateway stand-in's realm staff), which takes the app to its main screen.
 */
abstract class ProfileScreens {
    GatewayStandIn gateway;
    MainApplication app;
    VPNProfileDao profiles;

    @Before
    public void servers() throws Exception {
        gateway = GatewayStandIn.start();
        AccountStandIn.start();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        profiles = app.getDaoSession().getVPNProfileDao();
    }

    /**
     * Stores (again) the given profiles (alice's "office" when none), with the gateway session the
     * check of the first one left when it was saved, opens the app and goes to its main screen.
     */
    MainActivity start(VPNProfile... stored) throws Exception {
        if (stored.length == 0) {
            stored = new VPNProfile[]{profile("p1", "office", "private")};
        }
        for (VPNProfile p : stored) {
            profiles.insertOrReplace(p);
        }
        AtomicReference<Integer> checked = new AtomicReference<>();
        UUManager.getInstance().checkUser(new UULicense<Integer>() {
            @Override
            public void success(Integer result) {
                checked.set(result);
            }

            @Override
            public void error(Integer result, Exception e) {
                checked.set(-1);
            }
        }, new UUProfile(stored[0].getServer(), stored[0].getRealm(), new UUUserInfo(stored[0].getUsername(), stored[0].getPassword())), app, 0);
        waitFor(() -> checked.get() != null);
        return (MainActivity) AppHost.follow(AppHost.launch(), 2500);
    }

    VPNProfile profile(String id, String name, String type) {
        VPNProfile p = new VPNProfile();
        p.setId(id);
        p.setName(name);
        p.setServer(gateway.url());
        p.setRealm("staff");
        p.setUsername("alice");
        p.setPassword("alice-pw");
        p.setType(type);
        return p;
    }

    void prefs(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    /** The activity the screen started, opened as the system does. */
    static Activity next(Activity screen) throws Exception {
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return AppHost.open(shadowOf(screen).getNextStartedActivity());
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /** Taps the screen's action-bar "done". */
    static void done(Activity screen) {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_finish));
    }

    /** The drop-down shown last, and its list. */
    static PopupWindow dropDown() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static ListView dropDownList() {
        return (ListView) dropDown().getContentView().findViewById(R.id.data);
    }

    static int tabs(MainActivity main) {
        return ((TabLayout) main.findViewById(R.id.tabs)).getTabCount();
    }

    static String tab(MainActivity main, int i) {
        return String.valueOf(((TabLayout) main.findViewById(R.id.tabs)).getTabAt(i).getText());
    }

    static void toast(Activity screen, int string) throws Exception {
        String text = screen.getString(string);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper while background work goes on, until the condition holds (15 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
