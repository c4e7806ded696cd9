/*
 * Drives the add-profile screen, reached from MainActivity or from the profile list, with helpers
 * and fields inherited from ProfileScreens: start, next, type, done, dropDown, text, tabs,
 * waitFor, gateway and profiles. Realms come from the GatewayStandIn behind gateway.url() and
 * appear in a drop-down whose rows the tests pick by position. Each test checks what the screen
 * left in the VPN profile table and whether it finished.
 */
package cn.jalterex.cloudconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.database.entity.VPNProfileDao;
import cn.jalterex.cloudconnect.database.entity.VPNServerRecord;
import cn.jalterex.cloudconnect.widgets.dialog.SMSAuthDialog;

import com.victor.loading.rotate.RotateLoading;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.gateway.GatewayStandIn;

/** Adding a VPN profile from the main screen: server, realm from the gateway, user, password. */
@RunWith(RobolectricTestRunner.class)
public class AddVpnProfileJobTest extends ProfileScreens {

    @Test
    public void aProfileCheckedByTheGatewayIsSavedAndGetsItsTab() throws Exception {
        // The main screen starts with one saved profile, as the counts below show: one tab before
        // and two after, and a profile count of 2 once one is added.
        MainActivity main = start();
        main.findViewById(R.id.add).performClick();
        Activity add = next(main);
        type(add, R.id.server, gateway.url());
        add.findViewById(R.id.showrealm).performClick();
        // At least two rows must arrive from the gateway; the realm field then holds the first
        // realm without any pick.
        waitFor(() -> dropDownList().getCount() >= 2);
        assertEquals("staff", text(add, R.id.realm));
        type(add, R.id.username, "alice");
        type(add, R.id.password, "alice-pw");
        type(add, R.id.name, "second");
        done(add);

        waitFor(add::isFinishing);
        waitFor(() -> tabs(main) == 2);
        assertEquals("second", tab(main, 1));
        VPNProfile saved = profiles.queryBuilder().where(VPNProfileDao.Properties.Name.eq("second")).unique();
        assertEquals("alice-pw", saved.getPassword());
        // A typed password means the profile is not saved as password-less.
        assertFalse(saved.getIsautopassword());
    }

    /** The profile list's menu adds too, and the list shows the new profile. */
    @Test
    public void theProfileListsMenuAddsAProfileThatTheListShows() throws Exception {
        // profileList opens the list from the main screen. Its add control sits in the action
        // bar's custom view, not in the activity's layout.
        Activity list = profileList(start());
        ((AppCompatActivity) list).getSupportActionBar().getCustomView().findViewById(R.id.menu).performClick();
        Activity add = next(list);
        type(add, R.id.server, gateway.url());
        type(add, R.id.realm, "staff");
        type(add, R.id.username, "carol");
        done(add);

        RecyclerView rows = (RecyclerView) list.findViewById(R.id.container);
        // The list shows three rows for two profiles, so its adapter holds one row beyond the
        // saved profiles.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals(2, profiles.count());
    }

    @Test
    public void anSmsRealmIsSavedAfterTheSmsCode() throws Exception {
        Activity add = addScreen();
        type(add, R.id.server, gateway.url());
        add.findViewById(R.id.showrealm).performClick();
        waitFor(() -> dropDownList().getCount() >= 2);
        // Position 1 picks the second realm the gateway lists, the SMS one.
        dropDownList().performItemClick(null, 1, 1);
        assertEquals("sms", text(add, R.id.realm));
        type(add, R.id.username, "bob");
        type(add, R.id.password, "bob-pw");
        done(add);

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SMSAuthDialog);
        // The code is asked of the gateway for this realm and user. Only its acceptance lets the
        // screen save the profile and finish.
        Dialog sms = ShadowDialog.getLatestDialog();
        ((EditText) sms.findViewById(R.id.code)).setText(gateway.smsCode("sms", "bob"));
        sms.findViewById(R.id.positiveButton).performClick();
        waitFor(add::isFinishing);
        assertEquals(1, profiles.queryBuilder().where(VPNProfileDao.Properties.Username.eq("bob")).count());
    }

    /** Without a password: saved as password-less, unless the realm is an SMS one. */
    @Test
    public void aProfileWithoutPasswordIsPasswordLessWhereTheRealmAllowsIt() throws Exception {
        Activity add = addScreen();
        type(add, R.id.server, gateway.url());
        type(add, R.id.realm, "staff");
        type(add, R.id.username, "carol");
        done(add);
        // With a plain realm an empty password is accepted at once, with no waiting.
        assertTrue(add.isFinishing());
        assertTrue(profiles.queryBuilder().where(VPNProfileDao.Properties.Username.eq("carol")).unique().getIsautopassword());

        add = addScreen();
        type(add, R.id.server, gateway.url());
        add.findViewById(R.id.showrealm).performClick();
        waitFor(() -> dropDownList().getCount() >= 2);
        dropDownList().performItemClick(null, 1, 1);
        type(add, R.id.username, "bob");
        done(add);
        // With the SMS realm an empty password is refused: the screen stays open and nothing is
        // saved for that user.
        assertFalse(add.isFinishing());
        assertEquals(0, profiles.queryBuilder().where(VPNProfileDao.Properties.Username.eq("bob")).count());
    }

    @Test
    public void aMissingServerOrUserIsRefusedWithItsToast() throws Exception {
        Activity add = addScreen();
        type(add, R.id.username, "alice");
        done(add);
        // The server is checked first: with a user but no server, the server toast shows.
        toast(add, R.string.self_please_input_server);

        type(add, R.id.server, gateway.url());
        type(add, R.id.realm, "staff");
        type(add, R.id.username, "");
        done(add);
        toast(add, R.string.self_please_input_username);
        assertFalse(add.isFinishing());
        // Neither refused attempt saved anything; the one profile is the one start left.
        assertEquals(1, profiles.count());
    }

    /** The server drop-down offers the servers used before; picking one fills the field. */
    @Test
    public void theServerDropDownListsTheServersUsedBefore() throws Exception {
        app.getDaoSession().getVPNServerRecordDao().insert(new VPNServerRecord(gateway.url()));
        Activity add = addScreen();
        add.findViewById(R.id.showserver).performClick();
        // Exactly one row, from the single record inserted, before anything is typed.
        assertEquals(1, dropDownList().getCount());
        dropDownList().performItemClick(null, 0, 0);
        assertEquals(gateway.url(), text(add, R.id.server));
    }

    /** The realm drop-down spins while the gateway answers, and shows "no data" when it can't be reached. */
    @Test
    public void theRealmDropDownSpinsThenShowsNoDataWhenTheGatewayIsUnreachable() throws Exception {
        Activity add = addScreen();
        // Nothing answers at this address, so the realm lookup fails.
        type(add, R.id.server, "https://127.0.0.1:1");
        type(add, R.id.realm, "staff");
        add.findViewById(R.id.showrealm).performClick();
        RotateLoading spinner = (RotateLoading) dropDown().getContentView().findViewById(R.id.loading);
        View info = dropDown().getContentView().findViewById(R.id.info);
        // The spinner runs as soon as the drop-down opens, before any reply.
        assertTrue(spinner.isStart());

        waitFor(() -> info.getVisibility() == View.VISIBLE);
        assertFalse(spinner.isStart());
        // A failed lookup clears the realm that was typed.
        assertEquals("", text(add, R.id.realm));
    }

    /** A gateway that lists no realm: the drop-down stops spinning and the realm stays as typed. */
    @Test
    public void aGatewayWithoutRealmsLeavesTheRealmAsTyped() throws Exception {
        // The gateway's realm map is emptied in place through reflection, so the running gateway
        // answers with no realms. The finally block puts the saved copy back so the gateway keeps
        // its realms for whatever runs after.
        Field field = GatewayStandIn.class.getDeclaredField("realms");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Integer> realms = (Map<String, Integer>) field.get(gateway);
        Map<String, Integer> kept = new LinkedHashMap<>(realms);
        realms.clear();
        try {
            Activity add = addScreen();
            type(add, R.id.server, gateway.url());
            type(add, R.id.realm, "staff");
            add.findViewById(R.id.showrealm).performClick();
            RotateLoading spinner = (RotateLoading) dropDown().getContentView().findViewById(R.id.loading);
            waitFor(() -> !spinner.isStart());
            // With no realms the list is empty, yet the typed realm is kept, unlike the
            // unreachable case, which clears it.
            assertEquals(0, dropDownList().getCount());
            assertEquals("staff", text(add, R.id.realm));
        } finally {
            realms.putAll(kept);
        }
    }

    /**
     * Opens the add screen from the main screen's add button, as the first test does by hand.
     */
    private Activity addScreen() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.add).performClick();
        return next(main);
    }
}
