/*
 * Walks the contacts directory from the main screen with ContactsJobBase's login and tap helpers.
 * Most flows run once per login kind, so that both the contacts server and the account server back
 * the same screens. The directory stacks one fragment per level, which level() reads, and crumbs()
 * reads its breadcrumb bar. card() is shared by the card, call-action and chat tests. The last
 * test calls ContactsManager directly to see which replies reach its success or its error
 * callback.
 */
package cn.jalterex.cloudconnect.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.activity.ContactsUserActivity;
import cn.jalterex.cloudconnect.activity.SearchActivity;
import cn.jalterex.cloudconnect.inteface.HttpInteface;

import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXGroupChatSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The company directory from the main screen, a colleague's card and its
 * actions, search, and a chat or meet from the card; for a gateway user (the contacts server) and
 * an account user (the account server).
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryJobsTest extends ContactsJobBase {

    /** Main screen -> contacts: the companies (the first level). */
    static Activity directory(Activity main) throws Exception {
        // The directory is returned only once its first level shows the company, so callers can
        // tap it at once.
        main.findViewById(R.id.contact).performClick();
        Activity contacts = next(main);
        see(contacts, "Jalterex Ltd");
        return contacts;
    }

    /** The texts of the level on top (levels are stacked fragments). */
    static String level(Activity contacts) {
        // The level on top is the last fragment in the manager's list; with a single level this is
        // the first page.
        List<Fragment> levels = ((FragmentActivity) contacts).getSupportFragmentManager().getFragments();
        return texts(levels.get(levels.size() - 1).getView());
    }

    /**
     * Breadcrumbs are the texts inside the crumb container, one line each, and each starts with a
     * backslash, as the assertions show.
     */
    static String crumbs(Activity contacts) {
        return texts(contacts.findViewById(R.id.con_container));
    }

    /** Directory -> the company -> a department -> a person's card. */
    static Activity card(Activity main, String department, String person) throws Exception {
        Activity contacts = directory(main);
        tap(contacts, "Jalterex Ltd");
        tap(contacts, department);
        tap(contacts, person);
        Activity card = next(contacts);
        assertEquals(ContactsUserActivity.class, card.getClass());
        return card;
    }

    private void browse(Activity main) throws Exception {
        Activity contacts = directory(main);
        tap(contacts, "Jalterex Ltd");
        see(contacts, "Sales");
        // Only the tail of the level is compared, since the level shows more text above its rows.
        assertTrue(level(contacts).endsWith("\nR&D\nSales\n"));
        tap(contacts, "R&D");
        see(contacts, "Carol Wang");
        assertTrue(level(contacts).endsWith("\nAlice Chen\nCarol Wang\n"));
        // After two levels there are three crumbs, the root first.
        assertEquals("\\My cloud contacts\n\\Jalterex Ltd\n\\R&D\n", crumbs(contacts));

        // Back pops just one level: the company's departments return and the last crumb goes away.
        contacts.onBackPressed();
        waitFor(() -> level(contacts).endsWith("\nR&D\nSales\n"));
        assertEquals("\\My cloud contacts\n\\Jalterex Ltd\n", crumbs(contacts));
    }

    @Test
    public void browseAsGatewayUser() throws Exception {
        browse(mainAsGatewayUser());
    }

    @Test
    public void browseAsAccountUser() throws Exception {
        browse(mainAsAccountUser());
    }

    private void showCard(Activity main) throws Exception {
        Activity card = card(main, "Sales", "Bob Li");
        // Each value of the colleague's record must appear somewhere on the card; see() scrolls
        // lists until it finds each one.
        for (String shown : new String[]{"Bob Li", "Account manager", "Junior", "Male", "Room 202", "bob@jalterex.example", "13800138002"}) {
            see(card, shown);
        }
    }

    @Test
    public void cardAsGatewayUser() throws Exception {
        showCard(mainAsGatewayUser());
    }

    @Test
    public void cardAsAccountUser() throws Exception {
        showCard(mainAsAccountUser());
    }

    @Test
    public void callTextAndCopyFromTheCard() throws Exception {
        Activity card = card(mainAsGatewayUser(), "Sales", "Bob Li");
        // Tapping the number opens its action menu; without the call permission, Call starts the
        // system permission request instead of a call.
        tap(card, "13800138002");
        tap(card, "Call");
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(card).getNextStartedActivity().getAction());

        // After both permissions are granted, the same menu starts a direct call with a tel: URI,
        // an SMS with smsto:, and a copy that puts the bare number on the clipboard with a toast.
        shadowOf(card.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        tap(card, "13800138002");
        tap(card, "Call");
        Intent call = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138002", call.getDataString());
        tap(card, "13800138002");
        tap(card, "Send SMS");
        assertEquals("smsto:13800138002", shadowOf(card).getNextStartedActivity().getDataString());
        tap(card, "13800138002");
        tap(card, "Copy number");
        assertEquals(card.getString(R.string.select_phone_is_copyed), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13800138002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The send-mail option wraps a mailto: intent in a chooser, so the target is read from the
        // chooser's EXTRA_INTENT.
        tap(card, "bob@jalterex.example");
        tap(card, card.getString(R.string.select_sand_email));
        Intent chooser = shadowOf(card).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:bob@jalterex.example", mail.getDataString());
        tap(card, "bob@jalterex.example");
        tap(card, card.getString(R.string.select_copy_email));
        assertEquals("bob@jalterex.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private void search(Activity main) throws Exception {
        Activity contacts = directory(main);
        contacts.findViewById(R.id.menu).performClick();
        Activity search = next(contacts);
        assertEquals(SearchActivity.class, search.getClass());
        EditText field = (EditText) search.findViewById(R.id.search_content);
        // A query that matches no one shows the empty view, and the result list holds none of the
        // directory's names.
        field.setText("nobody");
        waitFor(() -> search.findViewById(R.id.empty).isShown());
        assertFalse(texts(search.findViewById(R.id.container)).contains("Li"));

        // The matching row also shows the person's department, and the tap opens a card showing
        // the job title.
        field.setText("bob");
        tap(search, "Bob Li");
        assertTrue(texts(search.findViewById(R.id.container)).contains("Sales"));
        see(next(search), "Account manager");
    }

    @Test
    public void searchAsGatewayUser() throws Exception {
        search(mainAsGatewayUser());
    }

    @Test
    public void searchAsAccountUser() throws Exception {
        search(mainAsAccountUser());
    }

    /** The chat, then the meet, that the card starts hold the user and the colleague. */
    private void chatAndMeet(Activity main) throws Exception {
        Activity card = card(main, "Sales", "Bob Li");
        see(card, "Account manager");
        // The chat button creates a chat holding both user ids, and the first session in the
        // manager's list is taken to be that chat.
        tap(card, card.getString(R.string.label_chat));
        waitFor(() -> !MXChatManager.getInstance().getGroupChatSessions().isEmpty());
        MXGroupChatSession chat = MXChatManager.getInstance().getGroupChatSessions().get(0);
        assertTrue(chat.isAChat());
        assertTrue(chat.getMembers().containsAll(Arrays.asList("u-alice", "u-bob")));

        // The meet button then starts a meet. Every meet session in the list must include the
        // colleague, while chat sessions are skipped.
        tap(card, card.getString(R.string.label_meet));
        waitFor(() -> MXChatManager.getInstance().isAMeetingInProgress());
        for (MXGroupChatSession s : MXChatManager.getInstance().getGroupChatSessions()) {
            if (s.isAMeet()) {
                assertTrue(s.getMembers().contains("u-bob"));
            }
        }
    }

    @Test
    public void chatAndMeetAsGatewayUser() throws Exception {
        chatAndMeet(mainAsGatewayUser());
    }

    @Test
    public void chatAndMeetAsAccountUser() throws Exception {
        chatAndMeet(mainAsAccountUser());
    }

    @Test
    public void aCrumbGoesBackToItsLevelAndBackAtTheTopLeaves() throws Exception {
        Activity contacts = directory(mainAsGatewayUser());
        // The control bar is hidden on the first level and shows once a deeper level is pushed.
        assertFalse(contacts.findViewById(R.id.control).isShown());
        tap(contacts, "Jalterex Ltd");
        tap(contacts, "R&D");
        see(contacts, "Carol Wang");
        assertTrue(contacts.findViewById(R.id.control).isShown());

        // Tapping the root crumb pops back to a single fragment and hides the bar; Back on that
        // level finishes the activity.
        tap(contacts, "\\My cloud contacts");
        waitFor(() -> ((FragmentActivity) contacts).getSupportFragmentManager().getFragments().size() == 1);
        assertEquals("\\My cloud contacts\n", crumbs(contacts));
        assertFalse(contacts.findViewById(R.id.control).isShown());
        contacts.onBackPressed();
        waitFor(contacts::isFinishing);
    }

    /** The contacts server's reply: code "FL" is a failure; for a person, so is an empty result. */
    @Test
    public void theContactsReplyFailureCode() throws Exception {
        Activity main = mainAsGatewayUser();
        String server = gateway.url();
        String[] way = new String[3];
        // Three calls to the same server, each recording into its own slot: department 2 is
        // expected to succeed, department 99 to fail, and a search for a name that matches no one
        // to fail. The wait lasts until all three callbacks have run.
        ContactsManager.getInstance().getDept(main, server, 2, reply(way, 0));
        ContactsManager.getInstance().getDept(main, server, 99, reply(way, 1));
        ContactsManager.getInstance().searchUser(server, "nobody", main, reply(way, 2));
        waitFor(() -> way[0] != null && way[1] != null && way[2] != null);
        assertArrayEquals(new String[]{"success", "error", "error"}, way);
    }

    /**
     * Builds a callback that writes "success" or "error" into slot i only, so several calls can
     * share one array.
     */
    private static <T> HttpInteface<T> reply(String[] way, int i) {
        return new HttpInteface<T>() {
            @Override
            public void success(T success) {
                way[i] = "success";
            }

            @Override
            public void error(T error) {
                way[i] = "error";
            }
        };
    }
}
