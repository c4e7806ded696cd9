/*
 * Starts the app from the splash icon with no saved session, which leads to LoginActivity, and
 * logs in on its access tab. The form fields live in the LoginAccess fragment's view, while the
 * login button belongs to the activity. So typing goes to the fragment view and tapping goes to
 * the activity. After success the test checks the preferences and the VPN profile table that the
 * login filled.
 */
package cn.jalterex.cloudconnect.account;

import static cn.jalterex.cloudconnect.account.Screens.launch;
import static cn.jalterex.cloudconnect.account.Screens.next;
import static cn.jalterex.cloudconnect.account.Screens.tap;
import static cn.jalterex.cloudconnect.account.Screens.toast;
import static cn.jalterex.cloudconnect.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.activity.LoginActivity;
import cn.jalterex.cloudconnect.activity.MainActivity;
import cn.jalterex.cloudconnect.activity.SplashActivity;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.fragment.LoginAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * From the app's start, the login screen's "access" tab; a wrong
 * password shows the server's error and the screen stays; the right one saves the token, turns
 * the user's VPN configs into profiles and opens MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends AccountTestBase {

    @Test
    public void logInOnTheAccessTab() throws Exception {
        Activity login = next(launch(SplashActivity.class));
        assertEquals(LoginActivity.class, login.getClass());
        tap(login, R.id.access);
        // The view is found by scanning the support fragment manager for LoginAccess. If no such
        // fragment is attached it stays null, and the typing below fails.
        View form = null;
        for (Fragment f : ((FragmentActivity) login).getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginAccess) {
                form = f.getView();
            }
        }
        type(form, R.id.username, "alice");
        type(form, R.id.password, "wrong");
        type(form, R.id.server, "http://127.0.0.1:18080");
        tap(login, R.id.login);
        toast(login, R.string.response_invalid_password);
        assertFalse(login.isFinishing());
        // No activity was started, so the refused login opened nothing behind its toast.
        assertNull(shadowOf(login).peekNextStartedActivity());

        // Only the password is retyped; user and server keep their values from the first try.
        type(form, R.id.password, "Alice#2026");
        tap(login, R.id.login);
        Activity main = next(login);
        assertTrue(main instanceof MainActivity);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // account_token and account_user_uniqueid are the keys that savedSession in
        // AccountTestBase writes. So this login leaves the same state that helper sets up for the
        // session tests.
        assertEquals(UserManager.access_token, app.getSharedPreferences().getString("account_token", null));
        assertEquals("u-alice", app.getSharedPreferences().getString("account_user_uniqueid", null));
        List<String> profiles = new ArrayList<>();
        for (VPNProfile p : app.getDaoSession().getVPNProfileDao().loadAll()) {
            profiles.add(p.getId() + " " + p.getType() + " " + p.getRealm());
        }
        // Each entry reads id, type and realm in the order loadAll returns them. The expected
        // string fixes both the two profiles made from the user's VPN configs and their order.
        assertEquals("[vpn-public public staff, vpn-company company staff]", profiles.toString());
    }
}
