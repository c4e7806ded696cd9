/*
 * Tests a company profile's tab after an account-server login. There the tiles are the apps the
 * user chose in an app store popup, and an Add tile opens that store. The account server is reset
 * before each test so choices made in one test don't carry into the next. ticked reads a store
 * row's check box. The first test ticks and unticks apps, filters the store by a query and checks
 * that closing the store reloads the tab. The second checks a restored activity.
 */
package cn.jalterex.cloudconnect.activity;

import static cn.jalterex.cloudconnect.activity.MainScreen.row;
import static cn.jalterex.cloudconnect.activity.MainScreen.rows;
import static cn.jalterex.cloudconnect.activity.MainScreen.tapTab;
import static cn.jalterex.cloudconnect.activity.MainScreen.tile;
import static cn.jalterex.cloudconnect.activity.MainScreen.tiles;
import static cn.jalterex.cloudconnect.activity.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.PopupWindow;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.widgets.SmoothCheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.account.AccountStandIn;
import standin.gateway.GatewayStandIn;

/** A company profile's tab: the user's apps from the account server, and the app store that chooses them. */
@RunWith(RobolectricTestRunner.class)
public class PublicAppListTest {

    @Before
    public void servers() throws Exception {
        GatewayStandIn.start();
        AccountStandIn.start();
        AccountStandIn.reset();
    }

    private static boolean ticked(RecyclerView store, String name) {
        // The check box with id hidden is ticked for apps chosen for the tab.
        return ((SmoothCheckBox) row(store, name).findViewById(R.id.hidden)).isChecked();
    }

    @Test
    public void theStoreChoosesTheAppsTheTabShows() throws Exception {
        Activity main = MainScreen.accountLogin("alice", "Alice#2026");
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Tab 1 is the company profile, labelled with its name.
        assertEquals("Jalterex Office", tabs.getTabAt(1).getText().toString());
        tapTab(main, 1);
        waitFor(() -> tiles(main).equals(Arrays.asList("Mail", "Wiki", "Add")));

        tile(main, "Add").performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView store = popup.getContentView().findViewById(R.id.container);
        // The store lists every app on offer, including CRM, which is not yet on the tab.
        waitFor(() -> rows(store).equals(Arrays.asList("Mail", "Wiki", "CRM")));
        // The ticks match the tab's current tiles: Mail and Wiki chosen, CRM not.
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(ticked(store, "Mail"), ticked(store, "Wiki"), ticked(store, "CRM")));

        SearchView search = popup.getContentView().findViewById(R.id.search);
        // "cr" matches "CRM", so the filter ignores case.
        search.setQuery("cr", false);
        waitFor(() -> rows(store).equals(Arrays.asList("CRM")));
        // The tap ticks CRM.
        row(store, "CRM").performClick();
        // Clearing the query must bring back all three rows, which lets Wiki be found again.
        search.setQuery("", false);
        waitFor(() -> rows(store).size() == 3);
        // Tapping a ticked row unticks it, so Wiki leaves the tab.
        row(store, "Wiki").performClick();
        popup.getContentView().findViewById(R.id.back).performClick();
        // Closing the store reloads the tab; Mail stays, Wiki goes, CRM is added, and Add stays
        // last.
        waitFor(() -> tiles(main).equals(Arrays.asList("Mail", "CRM", "Add")));
    }

    /** The system builds the screen and its pages again from their saved state (a rotation, a restart). */
    @Test
    public void aRestoredScreenLoadsItsTabOnAPull() throws Exception {
        Activity main = MainScreen.accountLogin("alice", "Alice#2026");
        // After the reset alice has chosen no apps, so only the Add tile shows.
        waitFor(() -> tiles(main).equals(Arrays.asList("Add")));
        Activity restored = MainScreen.restored(main);
        MainScreen.pull(restored);
        // On the rebuilt screen the list is loaded by the pull.
        waitFor(() -> tiles(restored).equals(Arrays.asList("Add")));
    }
}
