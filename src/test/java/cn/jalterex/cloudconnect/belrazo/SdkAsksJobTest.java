/*
 * Plays the requests the chat SDK's screens send to the app through sdk()'s tap methods, asserts
 * that each tap returns true, and then follows the screen the app opens in answer with
 * nextFromApp. Invites to a chat or to the running meet reuse the directory picker through
 * CreateChatJobTest.openDepartment. The profile request opens the app's MXContactsUserActivity
 * card.
 */
package cn.jalterex.cloudconnect.belrazo;

import static cn.jalterex.cloudconnect.host.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.belrazo.activity.MXContactsUserActivity;
import cn.jalterex.cloudconnect.host.AppHost;

import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXGroupChatSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The chat SDK's own screens ask the app to invite people to a
 * chat or to the meet in progress, or to show a member's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkAsksJobTest extends ChatTestBase {

    @Test
    public void peoplePickedForAChatJoinIt() throws Exception {
        gatewayUser();
        // A chat with the given topic and one other member, made by the base class's chat helper.
        MXGroupChatSession lunch = chat("Lunch", "u-bob");
        assertTrue(sdk().tapInviteInChat(lunch.getSessionID()));
        Activity picker = nextFromApp();
        CreateChatJobTest.openDepartment(picker, "R&D");
        tap(picker, "Carol Wang");
        picker.findViewById(R.id.next).performClick();

        // The new pick is appended after the existing members, and the SDK then has that chat
        // open; both show up asynchronously, hence the waits.
        waitFor(() -> lunch.getMembers().equals(Arrays.asList("u-alice", "u-bob", "u-carol")));
        waitFor(() -> lunch.getSessionID().equals(sdk().getOpenChatId()));
    }

    @Test
    public void aMeetMadeOnTheCreateScreenTakesThePeoplePickedForIt() throws Exception {
        Activity list = chatList(accountUser());
        list.findViewById(R.id.menu).performClick();
        Activity picker = next(list);
        CreateChatJobTest.openDepartment(picker, "R&D");
        tap(picker, "Carol Wang");
        picker.findViewById(R.id.next).performClick();
        Activity create = next(picker);
        type(create.getWindow().getDecorView(), R.id.topic, "Review");
        // The meeting radio makes the create screen start a meet instead of a chat; the chat
        // manager's current meet id then matches the new session's.
        create.findViewById(R.id.radio_meeting).performClick();
        shadowOf(create).clickMenuItem(R.id.action_finish);
        row(list, "Review");
        MXGroupChatSession review = MXChatManager.getInstance().getGroupChatSessions().get(0);
        assertEquals(review.getMeetID(), MXChatManager.getInstance().getMeetId());

        // Inviting into the running meet opens a fresh picker; on next it closes, and the new
        // person is appended after the two existing members.
        assertTrue(sdk().tapInviteInMeet());
        Activity invite = nextFromApp();
        CreateChatJobTest.openDepartment(invite, "Sales");
        tap(invite, "Bob Li");
        invite.findViewById(R.id.next).performClick();
        assertTrue(invite.isFinishing());
        assertEquals(Arrays.asList("u-alice", "u-carol", "u-bob"), review.getMembers());
    }

    @Test
    public void aMembersProfileShowsTheirCard() throws Exception {
        gatewayUser();
        MXGroupChatSession lunch = chat("Lunch", "u-bob");
        assertTrue(sdk().tapMemberProfile(lunch.getSessionID(), "u-bob"));
        Activity card = nextFromApp();
        assertEquals(MXContactsUserActivity.class, card.getClass());
        // The card loads asynchronously, so the check waits until the name and job lines appear
        // together, in that order.
        waitFor(() -> AppHost.texts(card).contains("Name\nBob Li\nJob\nAccount manager\n"));
    }
}
