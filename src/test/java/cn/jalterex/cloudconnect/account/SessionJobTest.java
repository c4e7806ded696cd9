/*
 * Checks what the splash does with a session that savedSession left in preferences, and what
 * logout in Settings clears. savedSession ends with newProcess, so UserManager must read its
 * session anew each time the splash opens.
 */
package cn.jalterex.cloudconnect.account;

import static cn.jalterex.cloudconnect.account.Screens.launch;
import static cn.jalterex.cloudconnect.account.Screens.next;
import static cn.jalterex.cloudconnect.account.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.bean.GetProfileResponseBean;
import cn.jalterex.cloudconnect.activity.LoginActivity;
import cn.jalterex.cloudconnect.activity.MainActivity;
import cn.jalterex.cloudconnect.activity.SettingActivity;
import cn.jalterex.cloudconnect.activity.SplashActivity;
import cn.jalterex.cloudconnect.application.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The splash resumes a saved session or, with an ended token,
 * sends the user to log in; Settings logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobTest extends AccountTestBase {

    @Test
    public void theSplashResumesASavedSession() throws Exception {
        savedSession("bob", "Bob#2026");
        Activity splash = launch(SplashActivity.class);
        assertEquals(MainActivity.class, next(splash).getClass());
        // The splash closes itself once it has sent the user on.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anEndedTokenSendsTheSplashToLogin() throws Exception {
        savedSession("bob", "Bob#2026");
        // Logout runs while the in-memory session still exists, which ends the token on the
        // server. newProcess then drops that state, so the splash meets a saved token the server
        // has ended.
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
        newProcess();
        Activity splash = launch(SplashActivity.class);
        assertEquals(LoginActivity.class, next(splash).getClass());
    }

    @Test
    public void logOutInSettings() throws Exception {
        savedSession("alice", "Alice#2026");
        Activity main = next(launch(SplashActivity.class));
        tap(main, R.id.setting);
        Activity settings = next(main);
        assertEquals(SettingActivity.class, settings.getClass());
        // The token is kept before logout so it can be sent again after the server has ended it.
        String token = UserManager.access_token;
        tap(settings, R.id.logout);
        assertEquals(LoginActivity.class, next(settings).getClass());
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertNull(app.getSharedPreferences().getString("account_token", null));
        // Logout also empties the VPN profile table that login filled.
        assertTrue(app.getDaoSession().getVPNProfileDao().loadAll().isEmpty());

        // the server ended the session: the old token is refused
        AccountTestBase.Outcome<GetProfileResponseBean> profile = new AccountTestBase.Outcome<>();
        // The old token is put back by hand and the profile is asked for under the same unique id.
        // Only the server's refusal can then explain the expired-token code.
        UserManager.access_token = token;
        UserManager.getInstance().getUserProfile(app, profile, "u-alice");
        assertEquals(ResponseErrorCode.RESPONSE_ACCESS_TOKEN_EXPIRED, profile.await().object.getError_code());
    }
}
