package cn.jalterex.cloudconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.gateway.GatewayStandIn;

/**
 * From the app's icon, with the login screen's GM box checked: the realm
 * drop-down, the login check (wrong, then right password), then the main screen's app list
 * with its icons, all over the GM connection.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenGmTest {

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** App icons shown: the app items' icon views that got an image. */
    private static int icons(View view) {
        int n = view.getId() == R.id.icon && ((ImageView) view).getDrawable() != null ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += icons(((ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }

    @Test
    public void gmLoginRealmPasswordAppsAndIcons() throws Exception {
        GatewayStandIn gateway = GatewayStandIn.start();
        Activity login = AppHost.follow(AppHost.launch(), 3000);
        assertTrue(login.getClass().getName(), login instanceof LoginActivity);
        login.findViewById(R.id.gm_cb).performClick();
        type(login, R.id.server, gateway.url() + "/u1");
        login.findViewById(R.id.showrealm).performClick();
        for (int i = 0; i < 100 && text(login, R.id.realm).isEmpty(); i++) {
            AppHost.run(100);
        }
        assertTrue(text(login, R.id.realm), text(login, R.id.realm).matches("staff|sms"));
        type(login, R.id.realm, "staff");
        type(login, R.id.username, "alice");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login).performClick();
        String refused = login.getString(R.string.self_validate_error);
        for (int i = 0; i < 100 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) {
            AppHost.run(100);
        }
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        type(login, R.id.password, "alice-pw");
        login.findViewById(R.id.login).performClick();
        for (int i = 0; i < 100 && shadowOf(login).peekNextStartedActivity() == null; i++) {
            AppHost.run(100);
        }
        Activity main = AppHost.open(shadowOf(login).getNextStartedActivity());
        assertTrue(main instanceof MainActivity);
        for (int i = 0; i < 100 && icons(main.getWindow().getDecorView()) < 2; i++) {
            AppHost.run(100);
        }
        assertTrue(AppHost.texts(main), AppHost.texts(main).contains("Intranet\nMail"));
        assertEquals(2, icons(main.getWindow().getDecorView()));
    }

    /**
     * With gm_sm2 on (SettingActivity's box): the realm list comes over SM2, and the login check
     * by certificate is refused, as the hardware key's stand-in has no device and signs nothing.
     */
    @Test
    public void sm2LoginWithTheHardwareKeyIsRefused() throws Exception {
        GatewayStandIn gateway = GatewayStandIn.start();
        ((MainApplication) RuntimeEnvironment.getApplication()).getSharedPreferences().edit().putBoolean("gm_sm2", true).commit();
        Activity login = AppHost.follow(AppHost.launch(), 3000);
        type(login, R.id.server, gateway.url() + "/u1");
        login.findViewById(R.id.showrealm).performClick();
        for (int i = 0; i < 100 && text(login, R.id.realm).isEmpty(); i++) {
            AppHost.run(100);
        }
        assertTrue(text(login, R.id.realm), text(login, R.id.realm).matches("staff|sms"));
        type(login, R.id.username, "alice");
        login.findViewById(R.id.login).performClick();
        String refused = login.getString(R.string.self_validate_error);
        for (int i = 0; i < 100 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) {
            AppHost.run(100);
        }
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }
}
