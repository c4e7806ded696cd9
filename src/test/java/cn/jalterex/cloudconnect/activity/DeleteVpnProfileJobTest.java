/*
 * Checks that deleting a profile from Settings' profile list updates both the profile store and
 * the main screen's tabs, using helpers and the profiles field inherited from ProfileScreens. Each
 * test starts MainActivity, opens the profile list and calls swipeAndDelete on one adapter
 * position. The first test checks the list rows and the main screen's tabs. The second checks that
 * the running VPN reaches CLOSED and the app moves to LoginActivity. The third checks that a
 * company-typed profile is kept behind a warning dialog.
 */
package cn.jalterex.cloudconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.host.AppHost;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwapRecyclerView;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuLayout;
import cn.jalterex.uuspeed.manager.UUManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Deleting profiles by swiping their rows in Settings' profile list. */
@RunWith(RobolectricTestRunner.class)
public class DeleteVpnProfileJobTest extends ProfileScreens {

    @Test
    public void aDeletedProfileLeavesTheListAndTheMainScreen() throws Exception {
        // Three profiles give adapter positions 1 to 3 after the header, so position 2 below is
        // "home" (p2).
        MainActivity main = start(profile("p1", "office", "private"), profile("p2", "home", "private"),
                profile("p3", "lab", "private"));
        Activity list = profileList(main);
        swipeAndDelete(list, 2);

        assertEquals(2, profiles.count());
        assertEquals("p1", profiles.loadAll().get(0).getId());
        String rows = AppHost.texts(list);
        assertTrue(rows, rows.contains("office") && rows.contains("lab") && !rows.contains("home"));
        // The main screen updates asynchronously, so the test polls for two tabs before reading
        // them; the former third tab, "lab", is now at index 1.
        waitFor(() -> tabs(main) == 2);
        assertEquals("lab", tab(main, 1));
    }

    @Test
    public void deletingTheLastProfileStopsTheVpnAndGoesToTheLoginScreen() throws Exception {
        autoConnect();
        MainActivity main = start();
        consent(main);
        // The status must reach RUNNING first, so that the later CLOSED check shows the delete
        // stopped a live tunnel.
        waitFor(() -> "RUNNING".equals(UUManager.getInstance().getStatus().getStatus()));
        Activity list = profileList(main);
        swipeAndDelete(list, 1);

        // The count falling to zero after one delete shows that row 1 held the only stored
        // profile.
        assertEquals(0, profiles.count());
        assertTrue(list.isFinishing());
        // Stopping the VPN is asynchronous, so the CLOSED status is polled for instead of asserted
        // at once.
        waitFor(() -> "CLOSED".equals(UUManager.getInstance().getStatus().getStatus()));
        assertEquals(LoginActivity.class, next(main).getClass());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aCompanyProfileAsksBeforeItMayGo() throws Exception {
        MainActivity main = start(profile("p1", "office", "private"), profile("c1", "company", "company"));
        Activity list = profileList(main);
        // Position 2 is the company profile "c1", after the header and "office".
        swipeAndDelete(list, 2);

        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(list.getString(R.string.self_delete_worning), message.getText().toString());
        // The warning dialog is still open and unanswered, so both profiles must still be stored.
        assertEquals(2, profiles.count());
    }

    /** Swipes the row at the given list position (the refresh header is 0) to the left and taps its delete item. */
    private static void swipeAndDelete(Activity list, int position) throws Exception {
        SwapRecyclerView view = (SwapRecyclerView) list.findViewById(R.id.container);
        SwipeMenuLayout row = (SwipeMenuLayout) view.findViewHolderForAdapterPosition(position).itemView;
        // The gesture starts 20 px in from the right edge and runs along the row's vertical
        // midpoint.
        float y = row.getTop() + row.getHeight() / 2f, x = view.getWidth() - 20;
        // Twelve events: DOWN at i = 0, MOVE for i = 1..10, UP at i = 11, each 40 px further left,
        // so the finger ends 440 px left of where it started.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Down time and event time are both the current uptime, and meta state is 0.
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x - i * 40, y, 0);
            view.dispatchTouchEvent(event);
            // Each event goes back to the MotionEvent pool once dispatched, because it is not used
            // again.
            event.recycle();
        }
        // The pause comes before the click, so the row's menu has opened before the test reaches
        // into it.
        AppHost.run(500);
        // The menu view's first child is taken to be the delete item.
        row.getmMenuView().getChildAt(0).performClick();
        AppHost.run(300);
    }
}
