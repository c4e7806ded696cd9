package cn.jalterex.cloudconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Editing a stored profile from Settings' profile list, and changing its gateway password. */
@RunWith(RobolectricTestRunner.class)
public class EditVpnProfileJobTest extends ProfileScreens {

    @Test
    public void anEditedProfileIsStoredAndRenamesItsTab() throws Exception {
        MainActivity main = start();
        Activity edit = editScreen(main);
        assertEquals("alice", text(edit, R.id.username));
        type(edit, R.id.name, "head office");
        done(edit);

        waitFor(edit::isFinishing);
        assertEquals("head office", profiles.load("p1").getName());
        waitFor(() -> "head office".equals(tab(main, 0)));
    }

    @Test
    public void aChangedGatewayPasswordComesBackToTheEditScreen() throws Exception {
        gateway.addRealm("ldap", 0, 2);
        gateway.addUser("ldap", "dave", "dave-pw");
        VPNProfile dave = profile("p1", "office", "private");
        dave.setRealm("ldap");
        dave.setRealmType(2);
        dave.setUsername("dave");
        dave.setPassword("dave-pw");
        MainActivity main = start(dave);
        Activity edit = editScreen(main);
        edit.findViewById(R.id.update).performClick();
        Activity motify = next(edit);
        assertEquals("dave", text(motify, R.id.username));

        type(motify, R.id.oldpassword, "wrong");
        type(motify, R.id.newpassword, "dave-new");
        motify.findViewById(R.id.motify_password).performClick();
        toast(motify, R.string.uu_validate_error);
        assertFalse(motify.isFinishing());

        type(motify, R.id.oldpassword, "dave-pw");
        motify.findViewById(R.id.motify_password).performClick();
        waitFor(motify::isFinishing);
        assertEquals("dave-new", gateway.password("ldap", "dave"));
        shadowOf(edit).receiveResult(motify.getIntent(), shadowOf(motify).getResultCode(), shadowOf(motify).getResultIntent());
        assertEquals("dave-new", text(edit, R.id.password));
        waitFor(edit::isFinishing);
        assertEquals("dave-new", profiles.load("p1").getPassword());
    }

    /** Main screen → settings → profile list → the first profile's row. */
    private Activity editScreen(MainActivity main) throws Exception {
        main.findViewById(R.id.setting).performClick();
        Activity settings = next(main);
        settings.findViewById(R.id.profilelist).performClick();
        Activity list = next(settings);
        AppHost.run(300);
        ((RecyclerView) list.findViewById(R.id.container)).findViewHolderForAdapterPosition(1).itemView.performClick();
        return next(list);
    }
}
