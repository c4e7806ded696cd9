package cn.jalterex.cloudconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.database.entity.VPNProfileDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Adding a VPN profile from the main screen: server, realm from the gateway, user, password. */
@RunWith(RobolectricTestRunner.class)
public class AddVpnProfileJobTest extends ProfileScreens {

    @Test
    public void aProfileCheckedByTheGatewayIsSavedAndGetsItsTab() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.add).performClick();
        Activity add = next(main);
        type(add, R.id.server, gateway.url());
        add.findViewById(R.id.showrealm).performClick();
        waitFor(() -> dropDownList().getCount() == 2);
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
        assertFalse(saved.getIsautopassword());
    }
}
