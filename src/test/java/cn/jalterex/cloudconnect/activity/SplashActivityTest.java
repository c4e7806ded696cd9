/*
 * Checks where the app goes after a launcher start. With nothing stored it reaches LoginActivity.
 * With one stored profile plus the IS_GENERAL flag it reaches MainActivity. Each test starts from
 * AppHost.launch and follows the splash to the next screen it opens.
 */
package cn.jalterex.cloudconnect.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.host.AppHost;

/** The start: the launcher opens the splash, which routes by the stored profiles. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void aFreshInstallGoesToTheLoginScreen() throws Exception {
        Activity splash = AppHost.launch();
        // The first screen is the splash itself, and AppHost.follow with a 2500 limit yields the
        // screen it hands over to.
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals(LoginActivity.class, AppHost.follow(splash, 2500).getClass());
    }

    @Test
    public void aStoredGatewayProfileGoesToTheMainScreen() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        VPNProfile profile = new VPNProfile();
        profile.setId("p1");
        profile.setName("office");
        profile.setServer("https://127.0.0.1");
        profile.setRealm("staff");
        profile.setUsername("alice");
        profile.setPassword("alice-pw");
        profile.setType("private");
        app.getDaoSession().getVPNProfileDao().insert(profile);
        // The profile and IS_GENERAL are both written before the launch, so the splash sees them
        // on its first run; commit writes the preference synchronously.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_GENERAL", true).commit();

        assertEquals(MainActivity.class, AppHost.follow(AppHost.launch(), 2500).getClass());
    }
}
