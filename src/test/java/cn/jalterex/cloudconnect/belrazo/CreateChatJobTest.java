/*
 * Drives the chat-creation flow through the ChatTestBase helpers. The chat list's menu opens the
 * picker, the picker's menu opens a search screen that shares its selection, and the picker's next
 * button opens the create screen listing the picks. The first test removes one pick by swipe, hits
 * the missing-topic toast, then finishes and hands the result back to the picker. The second test
 * checks that a tap toggles the tick and that search sees and undoes it. openDepartment is also
 * used by SdkAsksJobTest and assumes the picker is on its first page.
 */
package cn.jalterex.cloudconnect.belrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwapRecyclerView;

import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXGroupChatSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * "+" on the chat list, people picked from the directory or by search, a
 * topic, then a chat or a meet.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateChatJobTest extends ChatTestBase {

    /** A department of the directory, from the picker's first page. */
    static void openDepartment(Activity picker, String department) throws Exception {
        tap(picker, "Jalterex Ltd");
        tap(picker, department);
    }

    /**
     * Reads the visibility of the row's R.id.hidden view, which these tests treat as the selection
     * tick: VISIBLE when picked, GONE when not.
     */
    static int tick(Activity screen, String name) throws Exception {
        return row(screen, name).findViewById(R.id.hidden).getVisibility();
    }

    @Test
    public void peoplePickedFromTheDirectoryAndBySearchGetAChatWithTheTopic() throws Exception {
        Activity list = chatList(accountUser());
        list.findViewById(R.id.menu).performClick();
        Activity picker = next(list);
        openDepartment(picker, "R&D");
        tap(picker, "Alice Chen");
        tap(picker, "Carol Wang");
        picker.findViewById(R.id.menu).performClick();
        Activity search = next(picker);
        // Picking on the search screen adds to the two picks made in the directory, which is why
        // the create screen later lists three names.
        type(search.getWindow().getDecorView(), R.id.search_content, "bob");
        search.findViewById(R.id.search).performClick();
        tap(search, "Bob Li");
        // The search screen is finished by hand before the picker's next button is pressed.
        search.finish();

        picker.findViewById(R.id.next).performClick();
        Activity create = next(picker);
        SwapRecyclerView picked = (SwapRecyclerView) create.findViewById(R.id.container);
        List<String> names = column(picked, R.id.name);
        assertEquals(3, names.size());
        // swipeDelete is given the name's index in the column plus one, the offset between that
        // column and the list's row positions.
        swipeDelete(picked, names.indexOf("Carol Wang") + 1);
        // The expected list is the same names minus the removed one, so the check also proves the
        // other rows keep their order.
        names.remove("Carol Wang");
        assertEquals(names, column(picked, R.id.name));

        shadowOf(create).clickMenuItem(R.id.action_finish);
        // Finishing with an empty topic is refused with a toast and leaves the screen open.
        assertEquals(create.getString(R.string.belrazo_please_input_topic), ShadowToast.getTextOfLatestToast());
        // The topic is typed with spaces around it, while the list row is looked up later by the
        // bare word.
        type(create.getWindow().getDecorView(), R.id.topic, " Plans ");
        shadowOf(create).clickMenuItem(R.id.action_finish);
        assertTrue(create.isFinishing());
        // The create screen's result is handed back to the picker by hand, as the system would,
        // and the picker then finishes as well.
        shadowOf(picker).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), null);
        assertTrue(picker.isFinishing());

        row(list, "Plans");
        MXGroupChatSession plans = MXChatManager.getInstance().getGroupChatSessions().get(0);
        assertTrue(plans.isAChat());
        // Only the two picks left after the swipe are members, in this order; the removed pick is
        // absent.
        assertEquals(Arrays.asList("u-alice", "u-bob"), plans.getMembers());
    }

    @Test
    public void aTapTicksAndUnticksAndSearchSharesTheDirectorysSelection() throws Exception {
        Activity list = chatList(accountUser());
        list.findViewById(R.id.menu).performClick();
        Activity picker = next(list);
        openDepartment(picker, "R&D");
        // Three taps on one row: on, off, then on again, so the row ends up ticked.
        tap(picker, "Carol Wang");
        assertEquals(View.VISIBLE, tick(picker, "Carol Wang"));
        tap(picker, "Carol Wang");
        assertEquals(View.GONE, tick(picker, "Carol Wang"));
        tap(picker, "Carol Wang");

        picker.findViewById(R.id.menu).performClick();
        Activity search = next(picker);
        type(search.getWindow().getDecorView(), R.id.search_content, "carol");
        search.findViewById(R.id.search).performClick();
        // The search result already shows the tick set on the picker, so both screens read one
        // selection; untapping it here also drops it from the picker.
        assertEquals(View.VISIBLE, tick(search, "Carol Wang"));
        tap(search, "Carol Wang");
        search.finish();

        picker.findViewById(R.id.next).performClick();
        SwapRecyclerView picked = (SwapRecyclerView) next(picker).findViewById(R.id.container);
        // With the only pick undone in search, the create screen lists no one.
        assertEquals(Collections.emptyList(), column(picked, R.id.name));
    }
}
