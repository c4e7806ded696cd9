/*
 * Checks that the main screen links the logged-in user to the chat SDK, after both an account
 * login and a gateway login. It also checks that the chat button's badge tracks unread messages.
 * Each message posted by another member raises the count, and opening that chat hides the badge.
 */
package cn.jalterex.cloudconnect.belrazo;

import static cn.jalterex.cloudconnect.host.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import cn.jalterex.cloudconnect.R;

import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXGroupChatSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen links the user to the chat SDK and shows the chat button,
 * whose badge shows the unread count and follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatLinkJobTest extends ChatTestBase {

    @Test
    public void theAccountUserIsLinkedAndTheBadgeFollowsTheUnreadCount() throws Exception {
        Activity main = accountUser();
        View chat = main.findViewById(R.id.chat);
        assertEquals(View.VISIBLE, chat.getVisibility());
        assertEquals("u-alice", MXAccountManager.getInstance().getMyUserID());
        // There are no unread messages yet, so no visible badge is found under the button.
        assertNull(badge(chat));

        MXGroupChatSession lunch = chat("Lunch", "u-bob");
        sdk().postMessage(lunch.getSessionID(), "u-bob", "noon?");
        waitFor(() -> "1".equals(badge(chat)));
        sdk().postMessage(lunch.getSessionID(), "u-bob", "or one?");
        waitFor(() -> "2".equals(badge(chat)));

        // Opening the chat must hide the badge again.
        MXChatManager.getInstance().openChat(lunch.getSessionID(), null);
        waitFor(() -> badge(chat) == null);
    }

    @Test
    public void theGatewayUserIsLinkedByTheDirectoryGuidAndName() throws Exception {
        Activity main = gatewayUser();
        assertEquals(View.VISIBLE, main.findViewById(R.id.chat).getVisibility());
        assertEquals("u-alice", MXAccountManager.getInstance().getMyUserID());
        // A gateway login links by the directory's id and passes the directory's full name as the
        // first name.
        assertEquals("Alice Chen", MXAccountManager.getInstance().getUserProfile().firstName);
    }
}
