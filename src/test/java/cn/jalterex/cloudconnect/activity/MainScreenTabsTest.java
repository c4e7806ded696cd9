package cn.jalterex.cloudconnect.activity;

import static cn.jalterex.cloudconnect.activity.MainScreen.tapTab;
import static cn.jalterex.cloudconnect.activity.MainScreen.tiles;
import static cn.jalterex.cloudconnect.activity.MainScreen.type;
import static cn.jalterex.cloudconnect.activity.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.account.AccountStandIn;
import standin.gateway.GatewayStandIn;

/** The main screen's tabs: one a profile; a tapped tab is the current profile and loads its apps. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTabsTest {

    @Test
    public void aTabPerProfileAndTheTappedOneLoadsItsApps() throws Exception {
        GatewayStandIn gateway = GatewayStandIn.start();
        AccountStandIn.start();
        Activity main = MainScreen.gatewayLogin(gateway, "alice", "alice-pw");
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(1, tabs.getTabCount());
        waitFor(() -> tiles(main).equals(Arrays.asList("Web", "Intranet", "Mail")));

        main.findViewById(R.id.add).performClick();
        Activity add = AppHost.open(shadowOf(main).getNextStartedActivity());
        type(add, R.id.server, gateway.url());
        type(add, R.id.realm, "staff");
        type(add, R.id.username, "grace");
        type(add, R.id.password, "grace-pw");
        type(add, R.id.name, "Grace");
        shadowOf(add).clickMenuItem(R.id.action_finish);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Grace", tabs.getTabAt(1).getText().toString());

        tapTab(main, 1);
        waitFor(() -> tiles(main).contains("Portal"));
        String grace = ((MainApplication) main.getApplication()).getDaoSession().getVPNProfileDao().loadAll().get(1).getId();
        assertEquals(grace, PreferenceManager.getDefaultSharedPreferences(main).getString("current_profile_id", null));
    }
}
