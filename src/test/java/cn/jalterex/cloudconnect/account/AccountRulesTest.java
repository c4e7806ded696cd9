/*
 * Checks how UserManager and ContactsManager send server replies to a listener's success or error.
 * Outcome from AccountTestBase records which way each reply went and the object it carried, and
 * await runs the looper until a reply arrives. Each test starts from AccountStandIn's reset data
 * and a cleared session.
 */
package cn.jalterex.cloudconnect.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.bean.GetProfileResponseBean;
import cn.jalterex.cloudconnect.account.bean.LoginResponseBean;
import cn.jalterex.cloudconnect.contacts.ContactsManager;
import cn.jalterex.cloudconnect.contacts.ContactsUserResponse;
import cn.jalterex.cloudconnect.tools.UUUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Rules the account jobs rest on, through UserManager, its tasks and AccountHttpTaskDeal
 * against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AccountTestBase {

    @Test
    public void aServerErrorCodeGoesToErrorWithTheReplyAndItsMessage() throws Exception {
        // A wrong password still yields a reply object, so error carries the server's error code.
        // The app shows the matching message as a toast and keeps no access token.
        Outcome<LoginResponseBean> outcome = login("alice", "wrong");
        assertEquals("error", outcome.way.get());
        assertEquals(ResponseErrorCode.RESPONSE_INVALID_PASSWORD, outcome.object.getError_code());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.response_invalid_password), ShadowToast.getTextOfLatestToast());
        assertNull(UserManager.access_token);
    }

    @Test
    public void aServerThatCannotBeReachedGivesErrorWithoutReply() throws Exception {
        // A base address where nothing listens, as LoginAccess stores the server typed in.
        UUUtils.sharedPreferences.edit().putString("account_base", "http://127.0.0.1:9").commit();
        // With no server reachable there is no reply to parse, so error is handed null rather than
        // a bean.
        Outcome<LoginResponseBean> outcome = login("alice", "Alice#2026");
        assertEquals("error", outcome.way.get());
        assertNull(outcome.object);
    }

    @Test
    public void aTokenEndedByLogoutIsRefused() throws Exception {
        // The login leaves UserManager.access_token and cur_uniqueid set. The profile request
        // below reuses them after logout has ended the token on the server.
        login("alice", "Alice#2026");
        // Tasks run one after another, so the profile is asked for after the logout.
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
        Outcome<GetProfileResponseBean> profile = new Outcome<>();
        UserManager.getInstance().getUserProfile(RuntimeEnvironment.getApplication(), profile, UserManager.cur_uniqueid);
        profile.await();
        assertEquals("error", profile.way.get());
        assertEquals(ResponseErrorCode.RESPONSE_ACCESS_TOKEN_EXPIRED, profile.object.getError_code());
    }

    @Test
    public void theContactsServerFailureCodeGoesToError() throws Exception {
        Outcome<ContactsUserResponse> outcome = new Outcome<>();
        // A reply whose code field is "FL" goes to error with the whole reply handed over, as the
        // assertions below read it.
        ContactsManager.getInstance().getUserInfoByUid(RuntimeEnvironment.getApplication(), 77, outcome);
        outcome.await();
        assertEquals("error", outcome.way.get());
        assertEquals("FL", outcome.object.getCode());
    }
}
