/*
 * Exercises meets through the shared LiveMeetManager instance and the sdk() helper's tap methods,
 * waiting with waitFor for each asynchronous change. One test starts a meet from a contact card as
 * host, opens the chat list while it runs, joins audio, ends the meet, then starts another from
 * the same card. The other test joins a meet that another user started, works each meet-screen
 * control in turn and checks the matching provider, then leaves and rejoins. Providers come and go
 * with each control, so every check reads them afresh from the manager.
 */
package cn.jalterex.cloudconnect.belrazo;

import static cn.jalterex.cloudconnect.host.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwapRecyclerView;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXGroupChatSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Meets run through the SDK's meet manager (LiveMeetManager) from the app's start;
 * the chat list does not end the meet in progress; the meet screen's taps reach its providers;
 * a meet ends or is left with audio joined, and the next one starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetJobTest extends ChatTestBase {

    /**
     * Returns the manager's shared instance, read again on each call so that no stale reference is
     * kept between steps.
     */
    private static LiveMeetManager meets() {
        return LiveMeetManager.getInst();
    }

    @Test
    public void aMeetStartedFromACardStaysWhileTheChatListIsOpenAndEndsByTheEndTap() throws Exception {
        Activity main = accountUser();
        main.findViewById(R.id.contact).performClick();
        Activity contacts = next(main);
        tap(contacts, "Jalterex Ltd");
        tap(contacts, "Sales");
        tap(contacts, "Bob Li");
        Activity card = next(contacts);
        tap(card, card.getString(R.string.label_meet));
        // Starting a meet is asynchronous; waitFor runs the main looper until the manager reports
        // a meet in progress.
        waitFor(LiveMeetManager::isMeetInProgress);
        assertTrue(meets().isHost());
        // The meet session is found by the id the manager holds, and the colleague from the card
        // is among its members.
        MXGroupChatSession meet = sdk().findMeet(meets().getMeetId());
        assertTrue(meet.getMembers().contains("u-bob"));

        // Opening the chat list must not end the meet: it keeps running, and the chat manager
        // still reports the same meet id.
        Activity list = chatList(main);
        row(list, meet.getTopic());
        assertTrue(LiveMeetManager.isMeetInProgress());
        assertEquals(meet.getMeetID(), MXChatManager.getInstance().getMeetId());

        // Audio is joined before ending, so the end runs while a VoIP provider is in place.
        assertTrue(sdk().tapJoinAudio(false));
        waitFor(() -> meets().getVoipProvider() != null);
        assertTrue(sdk().tapLeaveOrEndMeet());
        // Once the host ends the meet, its row leaves the chat list and the SDK no longer finds
        // the session by id.
        waitFor(() -> !LiveMeetManager.isMeetInProgress());
        SwapRecyclerView rows = (SwapRecyclerView) list.findViewById(R.id.container);
        assertEquals(Collections.emptyList(), column(rows, R.id.dialogue_list_tv_username));
        assertNull(sdk().findMeet(meet.getMeetID()));

        // The same card starts a new meet at once, and the list shows exactly one row again.
        tap(card, card.getString(R.string.label_meet));
        waitFor(LiveMeetManager::isMeetInProgress);
        assertEquals(1, column(rows, R.id.dialogue_list_tv_username).size());
    }

    @Test
    public void aMeetJoinedFromTheListTakesTheMeetScreensTapsAndGoesOnForTheOthersWhenLeft() throws Exception {
        Activity main = accountUser();
        // Another user starts the meet with this user as its one invitee, so joining from the list
        // makes this user a participant who is not the host.
        MXGroupChatSession standup = sdk().meetStartedBy("u-bob", "Standup", Collections.singletonList("u-alice"));
        Activity list = chatList(main);
        tap(list, "Standup");
        waitFor(LiveMeetManager::isMeetInProgress);
        assertEquals(standup.getMeetID(), meets().getMeetId());
        assertFalse(meets().isHost());

        assertTrue(sdk().tapJoinAudio(false));
        waitFor(() -> meets().getVoipProvider() != null);
        // Mute taps reach the VoIP provider directly; leaving audio drops the provider to null
        // rather than keeping a muted one.
        sdk().tapMute(true);
        assertTrue(meets().getVoipProvider().isMuted());
        sdk().tapMute(false);
        assertFalse(meets().getVoipProvider().isMuted());
        sdk().tapLeaveAudio();
        assertNull(meets().getVoipProvider());

        // Joining video, turning the camera on and off, and leaving video are each checked on the
        // video provider; the local track appears and vanishes asynchronously, hence the waits.
        sdk().tapJoinVideo();
        waitFor(() -> meets().isVideoSessionJoined());
        sdk().tapCamera(true);
        waitFor(() -> meets().getVideoProvider().getCameraCapture().getLocalVideoTrack() != null);
        assertTrue(meets().isMyVideoStarted());
        sdk().tapCamera(false);
        waitFor(() -> meets().getVideoProvider().getCameraCapture().getLocalVideoTrack() == null);
        assertFalse(meets().isMyVideoStarted());
        sdk().tapLeaveVideo();
        assertFalse(meets().isVideoSessionJoined());

        // Screen sharing creates a provider while it is active, and the flag drops asynchronously
        // after the stop tap.
        sdk().tapShareScreen(true);
        waitFor(() -> meets().getScreenShareProvider() != null);
        assertTrue(meets().isScreenSharingStarted());
        sdk().tapShareScreen(false);
        waitFor(() -> !meets().isScreenSharingStarted());

        // Presenting a whiteboard sets the file-sharing flag and a file-presenting provider;
        // ending the presentation clears the provider first and then the flag.
        sdk().tapShareWhiteboard("Plan");
        waitFor(() -> meets().isFileSharingStarted());
        assertNotNull(meets().getFilePresentingProvider());
        sdk().tapEndPresenting();
        waitFor(() -> meets().getFilePresentingProvider() == null);
        assertFalse(meets().isFileSharingStarted());

        // Audio is joined again, this time with true, before leaving. As a non-host the user only
        // leaves, so the meet's row stays and the server lists just the user who started it.
        assertTrue(sdk().tapJoinAudio(true));
        waitFor(() -> meets().getVoipProvider() != null);
        assertTrue(sdk().tapLeaveOrEndMeet());
        waitFor(() -> !LiveMeetManager.isMeetInProgress());
        row(list, "Standup");
        assertEquals(Collections.singletonList("u-bob"), participants(standup));

        // Tapping the row again rejoins the very same meet id.
        tap(list, "Standup");
        waitFor(LiveMeetManager::isMeetInProgress);
        assertEquals(standup.getMeetID(), meets().getMeetId());
    }

    /** Who is in the meet, as its server has it. */
    private static List<String> participants(MXGroupChatSession meet) {
        List<String> ids = new ArrayList<>();
        // Participants are looked up by the session id, not the meet id, and returned in the order
        // the server gives.
        for (Participant p : sdk().participants(meet.getSessionID())) {
            ids.add(p.getParticipantId());
        }
        return ids;
    }
}
