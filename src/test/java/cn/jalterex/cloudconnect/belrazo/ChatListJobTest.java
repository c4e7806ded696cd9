/*
 * Exercises the chat list opened from the main screen's chat button: the order of rows, what
 * search and swipe delete remove, and what a tap on a row does. Each test sets up chats and meets
 * through the SDK before or after opening the list. It then reads the rows with column, which
 * waits for the list and skips the header at position 0. Positions given to swipeDelete and
 * findViewHolderForAdapterPosition count that header too.
 */
package cn.jalterex.cloudconnect.belrazo;

import static cn.jalterex.cloudconnect.host.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwapRecyclerView;

import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXGroupChatSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * The chat button's list of chats and meets (search, swipe delete),
 * and what a tap on a row does; a swipe after a search deletes the row's chat; the rows follow the
 * chats after a search and a session the SDK deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListJobTest extends ChatTestBase {

    @Test
    public void theListShowsTheChatsNarrowsBySearchAndDeletesBySwipe() throws Exception {
        Activity main = accountUser();
        MXGroupChatSession lunch = chat("Lunch", "u-bob");
        chat("Design", "u-carol");
        sdk().postMessage(lunch.getSessionID(), "u-bob", "noon?");

        Activity list = chatList(main);
        SwapRecyclerView rows = (SwapRecyclerView) list.findViewById(R.id.container);
        // Lunch, which has a message, is listed before Design, whose message column is empty.
        assertEquals(Arrays.asList("Lunch", "Design"), column(rows, R.id.dialogue_list_tv_username));
        assertEquals(Arrays.asList("noon?", ""), column(rows, R.id.dialogue_list_tv_message));
        // The time column uses the hh pattern (12-hour clock) and is matched against the chat's
        // last feed time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd hh:mm").format(new Date(lunch.getLastFeedTimeStamp())),
                column(rows, R.id.dialogue_list_tv_time).get(0));
        assertEquals("1", badge(row(list, "Lunch")));
        assertNull(badge(row(list, "Design")));

        // Position 2 is Design, because 0 is the header and 1 is Lunch; deleting it must also
        // remove the session from the SDK.
        swipeDelete(rows, 2);
        assertEquals(Collections.singletonList("Lunch"), column(rows, R.id.dialogue_list_tv_username));
        assertEquals(Collections.singletonList(lunch), MXChatManager.getInstance().getGroupChatSessions());

        chat("Lunch break", "u-carol");
        // Search ignores case, so BREAK finds "Lunch break" and hides Lunch, which lacks the word.
        type(list.getWindow().getDecorView(), R.id.search, "BREAK");
        assertEquals(Collections.singletonList("Lunch break"), column(rows, R.id.dialogue_list_tv_username));
        type(list.getWindow().getDecorView(), R.id.search, "");
        assertEquals(Arrays.asList("Lunch", "Lunch break"), column(rows, R.id.dialogue_list_tv_username));

        type(list.getWindow().getDecorView(), R.id.search, "break");
        assertEquals(Collections.singletonList("Lunch break"), column(rows, R.id.dialogue_list_tv_username));
        // With the search applied, the only row at position 1 is "Lunch break", so the swipe must
        // delete that chat and not Lunch, which holds position 1 in the full list.
        swipeDelete(rows, 1);
        assertEquals(Collections.singletonList(lunch), MXChatManager.getInstance().getGroupChatSessions());
        // The search is still applied after the delete, so no row matches until it is cleared.
        assertEquals(Collections.emptyList(), column(rows, R.id.dialogue_list_tv_username));
        type(list.getWindow().getDecorView(), R.id.search, "");
        assertEquals(Collections.singletonList("Lunch"), column(rows, R.id.dialogue_list_tv_username));
        sdk().meetStartedBy("u-carol", "Late meet", Collections.singletonList("u-alice"));
        // A meet started while the list is open appears without reopening the list.
        assertEquals(Arrays.asList("Lunch", "Late meet"), column(rows, R.id.dialogue_list_tv_username));
    }

    @Test
    public void meetsComeFirstThenChatsNewestFirstAndANewMessageMovesItsChatUp() throws Exception {
        Activity main = accountUser();
        MXGroupChatSession a = chat("A", "u-bob");
        chat("B", "u-bob");
        chat("C", "u-bob");
        MXGroupChatSession standup = sdk().meetStartedBy("u-bob", "Standup", Collections.singletonList("u-alice"));

        Activity list = chatList(main);
        SwapRecyclerView rows = (SwapRecyclerView) list.findViewById(R.id.container);
        // The meet is listed first, then the chats newest first: C, created last, comes before B
        // and A.
        assertEquals(Arrays.asList("Standup", "C", "B", "A"), column(rows, R.id.dialogue_list_tv_username));

        sdk().postMessage(a.getSessionID(), "u-bob", "news");
        // A new message in A moves it above C and B, and the meet stays on top.
        assertEquals(Arrays.asList("Standup", "A", "C", "B"), column(rows, R.id.dialogue_list_tv_username));

        sdk().endLiveMeet(standup.getSessionID(), "u-bob");
        // Ending the meet removes its row.
        assertEquals(Arrays.asList("A", "C", "B"), column(rows, R.id.dialogue_list_tv_username));
        tap(list, "A");
        // Tapping a chat row makes the SDK open that chat.
        waitFor(() -> a.getSessionID().equals(sdk().getOpenChatId()));
    }

    @Test
    public void aChatRowOpensTheChatAndAMeetRowJoinsUnlessAMeetIsInProgress() throws Exception {
        Activity main = accountUser();
        MXGroupChatSession lunch = chat("Lunch", "u-bob");
        sdk().postMessage(lunch.getSessionID(), "u-bob", "noon?");
        MXGroupChatSession standup = sdk().meetStartedBy("u-bob", "Standup", Collections.singletonList("u-alice"));
        sdk().meetStartedBy("u-carol", "Review", Collections.singletonList("u-alice"));
        Activity list = chatList(main);

        tap(list, "Lunch");
        waitFor(() -> lunch.getSessionID().equals(sdk().getOpenChatId()));
        // Opening the chat also clears that row's badge.
        waitFor(() -> badge(row(list, "Lunch")) == null);

        tap(list, "Standup");
        // Tapping a meet row joins it, so the SDK's current meet becomes Standup's.
        waitFor(() -> standup.getMeetID().equals(MXChatManager.getInstance().getMeetId()));
        tap(list, "Review");
        // While Standup is in progress, tapping Review must leave the current meet unchanged.
        waitFor(() -> standup.getMeetID().equals(MXChatManager.getInstance().getMeetId()));

        SwapRecyclerView rows = (SwapRecyclerView) list.findViewById(R.id.container);
        // A long click on the row at adapter position 3 must not be handled.
        assertFalse(rows.findViewHolderForAdapterPosition(3).itemView.performLongClick());
    }
}
