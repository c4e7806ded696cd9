/*
 * Checks that the profile list maps rows to the right profiles through real touch and click
 * dispatch on the list. Each test starts from a database holding only two profiles and a fully
 * set-up list activity. The swipe test drags the first profile's row open, clicks the first menu
 * action and reads back what is left in the database. The tap test clicks the second profile's row
 * and reads the profile key from the intent the activity started.
 */
package cn.jalterex.cloudconnect.widgets.swapmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.activity.VpnProfileListActivity;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.database.entity.VPNProfileDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The profile list: the refresh header is row 0, so the swipe menu of the first profile's row
 * deletes that profile, and a tap on a row opens the editor for that row's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuPositionTest {

    private VPNProfileDao dao;
    private VpnProfileListActivity activity;
    private SwapRecyclerView list;

    @Before
    public void setUp() {
        dao = ((MainApplication) RuntimeEnvironment.getApplication()).getDaoSession().getVPNProfileDao();
        // Clears rows left by other tests so that positions 1 and 2 hold exactly these two
        // profiles; the assertions assume the list shows them in insertion order.
        dao.deleteAll();
        dao.insert(profile("p1", "first"));
        dao.insert(profile("p2", "second"));
        // setup() takes the activity through create, start and resume, so the list exists and has
        // been laid out before the row lookups.
        activity = Robolectric.buildActivity(VpnProfileListActivity.class).setup().get();
        list = (SwapRecyclerView) activity.findViewById(R.id.container);
        // Runs the main-looper tasks still queued after setup, so the adapter's rows are bound
        // before findViewHolderForAdapterPosition is called.
        idle();
    }

    @Test
    public void swipeMenuDeletesTheSwipedProfile() {
        SwipeMenuLayout row = (SwipeMenuLayout) list.findViewHolderForAdapterPosition(1).itemView;
        // The row's top is relative to the list, so this is the vertical middle of the row in the
        // list's own coordinates, which is where touch() dispatches.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 20;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of 40 px each end 400 px left of the press point, far enough to pull the menu
        // fully open.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x - i * 40, y);
        }
        touch(MotionEvent.ACTION_UP, x - 400, y);
        // Lets any settle animation finish before the open state is read.
        idle();
        assertTrue(row.isOpen());

        // The first child of the menu view is the action this test expects to delete the row's
        // profile.
        row.getmMenuView().getChildAt(0).performClick();
        idle();

        List<VPNProfile> left = dao.loadAll();
        assertEquals(1, left.size());
        // Only "p2" remains, so the swiped row belonged to "p1".
        assertEquals("p2", left.get(0).getId());
    }

    @Test
    public void tapOpensTheEditorOfTheTappedProfile() {
        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        // If the tap starts no activity this is null, and the next line fails with a
        // NullPointerException rather than an assertion message.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("p2", next.getStringExtra("profile_key"));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0; the list receives each
        // event as a fresh gesture step.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once dispatch has finished with it.
        event.recycle();
    }

    private static void idle() {
        // Advances the paused main looper's clock by two seconds and runs every task that falls
        // due, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    private static VPNProfile profile(String id, String name) {
        VPNProfile p = new VPNProfile();
        p.setId(id);
        p.setName(name);
        // Only id and name vary between profiles; the server is built from the name and the other
        // fields are fixed.
        p.setServer("https://gw.example/" + name);
        p.setRealm("r");
        p.setUsername("u");
        p.setType("private");
        return p;
    }
}
