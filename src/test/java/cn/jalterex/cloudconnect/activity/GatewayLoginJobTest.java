/*
 * Drives the login screen's general tab against a gateway started per test, checking the server
 * and realm drop-downs, refused and accepted logins, and an SMS code step. Tests type into
 * EditTexts, tap views, and then poll with until, which runs the app in 100 ms steps. Network
 * answers arrive asynchronously, so the tests poll in this way. dropDown reads the names shown in
 * the most recent popup window, which the server and realm buttons both open. The package-level
 * static helpers (type, text, until, dropDown, loginScreen, pickRealm, smsDialog) can also be used
 * by other tests in the package.
 */
package cn.jalterex.cloudconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.bean.ListPopWindowItemEntity;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.database.entity.VPNServerRecord;
import cn.jalterex.cloudconnect.host.AppHost;
import cn.jalterex.cloudconnect.widgets.dialog.SMSAuthDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.gateway.GatewayStandIn;

/** Logging in to a VPN gateway from the app's start: the login screen's general tab. */
@RunWith(RobolectricTestRunner.class)
public class GatewayLoginJobTest {
    /**
     * Each test gets a new gateway from setUp, so realms and users added in one test do not carry
     * over.
     */
    private GatewayStandIn gateway;
    private MainApplication app;

    @Before
    public void setUp() {
        gateway = GatewayStandIn.start();
        app = (MainApplication) RuntimeEnvironment.getApplication();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /** Runs the app until the check holds (10 s at most). */
    static void until(Check check) throws Exception {
        // Gives up after 100 steps (about 10 s) without failing; callers assert afterwards so that
        // a timeout shows as a clear mismatch.
        for (int i = 0; i < 100 && !check.holds(); i++) {
            AppHost.run(100);
        }
    }

    /**
     * A local functional interface whose check may throw a checked exception, which
     * BooleanSupplier does not allow.
     */
    interface Check {
        boolean holds() throws Exception;
    }

    /** The names the drop-down shows. */
    static List<String> dropDown() {
        // Uses the latest popup the application has shown, so it must be called after the
        // drop-down button's click has opened one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.data);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is expected to be a ListPopWindowItemEntity; the name is what the
            // row shows.
            names.add(((ListPopWindowItemEntity) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    static Activity loginScreen() throws Exception {
        // Follows from the launched activity to the one the app moves to within 2500 ms, and then
        // requires that it is the login screen.
        Activity login = AppHost.follow(AppHost.launch(), 2500);
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    @Test
    public void generalTabLogsInWithTheGatewaysRealm() throws Exception {
        gateway.addRealm("branch", 0);
        gateway.addUser("branch", "gina", "gina-pw");
        // The record is inserted before launch, so the server drop-down lists it as the only
        // server used before.
        app.getDaoSession().getVPNServerRecordDao().insert(new VPNServerRecord("https://used-before.example"));
        final Activity login = loginScreen();

        login.findViewById(R.id.show).performClick();
        assertEquals("[https://used-before.example]", dropDown().toString());

        type(login, R.id.server, gateway.url());
        login.findViewById(R.id.showrealm).performClick();
        // The realm field fills in once the gateway answers, which marks the realm list as loaded.
        until(() -> !text(login, R.id.realm).isEmpty());
        assertTrue(dropDown().toString(), dropDown().contains("branch"));
        // Clicks the popup list's item at the index where "branch" appears, as a tap on that row
        // would.
        shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.data))
                .performItemClick(dropDown().indexOf("branch"));
        assertEquals("branch", text(login, R.id.realm));

        login.findViewById(R.id.login).performClick();
        // The empty-username check is synchronous, so the toast is read at once, with no polling.
        assertEquals(login.getString(R.string.self_please_input_username), ShadowToast.getTextOfLatestToast());

        type(login, R.id.username, "gina");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login).performClick();
        final String refused = login.getString(R.string.self_validate_error);
        // The refused password comes back from the gateway asynchronously, so the error toast is
        // polled for.
        until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // A refused login must not store a profile.
        assertEquals(0, app.getDaoSession().getVPNProfileDao().loadAll().size());

        type(login, R.id.password, "gina-pw");
        login.findViewById(R.id.login).performClick();
        // The accepted login is asynchronous; peekNextStartedActivity leaves the intent in place
        // until getNextStartedActivity takes it on the next line.
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        VPNProfile saved = app.getDaoSession().getVPNProfileDao().loadAll().get(0);
        assertEquals("gina", saved.getUsername());
        assertEquals("branch", saved.getRealm());
        // The new profile's id is saved as the current profile under "current_profile_id" in the
        // default shared preferences.
        assertEquals(saved.getId(), PreferenceManager.getDefaultSharedPreferences(app).getString("current_profile_id", null));
        // The server record is looked up by the gateway URL, so a successful login must store the
        // URL it used.
        assertNotNull(app.getDaoSession().getVPNServerRecordDao().load(gateway.url()));
    }

    /** Picks a realm from the realm drop-down, as a user does. */
    static void pickRealm(final Activity login, String realm) throws Exception {
        // Waits for the realm list as the general tab test does, then clicks the named realm's
        // index in the drop-down.
        login.findViewById(R.id.showrealm).performClick();
        until(() -> !text(login, R.id.realm).isEmpty());
        shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.data))
                .performItemClick(dropDown().indexOf(realm));
    }

    /** The SMS code dialog on the screen, or null. */
    static Dialog smsDialog() {
        // Scans every dialog shown so far and returns the first SMSAuthDialog still showing, so a
        // dismissed earlier dialog is skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SMSAuthDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        // Null means no SMS dialog is up yet, which lets until poll for one.
        return null;
    }

    @Test
    public void smsRealmAsksForTheCodeTheGatewaySent() throws Exception {
        // The realm is created with type 0x10; with that realm, a correct password leads to the
        // SMS dialog rather than straight to the main screen.
        gateway.addRealm("otp", 0x10);
        gateway.addUser("otp", "hank", "hank-pw");
        final Activity login = loginScreen();
        type(login, R.id.server, gateway.url());
        pickRealm(login, "otp");
        type(login, R.id.username, "hank");
        type(login, R.id.password, "hank-pw");

        login.findViewById(R.id.login).performClick();
        // The SMS dialog appears only after the gateway accepts the password, so it is polled for.
        until(() -> smsDialog() != null);
        Dialog sms = smsDialog();
        String first = gateway.smsCode("otp", "hank");
        // Moves the main looper's clock 61 s on before the resend tap.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        sms.findViewById(R.id.resend).performClick();
        // Resending must make the gateway issue a new code, so the test polls until the code
        // differs from the first.
        until(() -> !first.equals(gateway.smsCode("otp", "hank")));
        String code = gateway.smsCode("otp", "hank");
        // The new code must be six digits and differ from the first; the code itself is the
        // failure message.
        assertTrue(code, code.matches("[0-9]{6}") && !code.equals(first));

        ((EditText) sms.findViewById(R.id.code)).setText(first);
        // Submits the first, replaced code, which the gateway must refuse.
        sms.findViewById(R.id.positiveButton).performClick();
        final String refused = login.getString(R.string.self_validate_error);
        until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // After the refused code no activity may be started, so the user stays on the login
        // screen.
        assertEquals(null, shadowOf(login).peekNextStartedActivity());

        // Logging in again opens a new SMS dialog; the code typed into it below is the gateway's
        // current one.
        login.findViewById(R.id.login).performClick();
        until(() -> smsDialog() != null);
        Dialog again = smsDialog();
        ((EditText) again.findViewById(R.id.code)).setText(gateway.smsCode("otp", "hank"));
        again.findViewById(R.id.positiveButton).performClick();
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The current code is accepted, and the login screen starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
