/*
 * Registers a new phone number from the login form's no-account link, across the phone, code and
 * password screens, then logs in as the new user. The sent code is read from
 * AccountStandIn.lastCode, so the test can first type a code that surely differs from it.
 */
package cn.jalterex.cloudconnect.account;

import static cn.jalterex.cloudconnect.account.Screens.finishInto;
import static cn.jalterex.cloudconnect.account.Screens.next;
import static cn.jalterex.cloudconnect.account.Screens.tap;
import static cn.jalterex.cloudconnect.account.Screens.toast;
import static cn.jalterex.cloudconnect.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.jalterex.cloudconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.account.AccountStandIn;

/**
 * Register with phone, code and password; a wrong code is refused;
 * the new user can log in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest extends AccountTestBase {
    private static final String PHONE = "13900000009";

    @Test
    public void registerWithPhoneCodeAndPassword() throws Exception {
        Activity accessLogin = Screens.toAccessLogin()[2];
        tap(accessLogin, R.id.noaccount);
        Activity phone = next(accessLogin);
        type(phone, R.id.phone_number, PHONE);
        tap(phone, R.id.next);
        Activity code = next(phone);
        String sent = AccountStandIn.lastCode(PHONE);

        // The wrong code is chosen to differ from the sent one: if "000000" was sent the test
        // types "111111", otherwise it types "000000".
        type(code, R.id.valicode, sent.equals("000000") ? "111111" : "000000");
        tap(code, R.id.next);
        toast(code, R.string.response_invalid_parmeter);
        assertNull(shadowOf(code).peekNextStartedActivity());

        type(code, R.id.valicode, sent);
        tap(code, R.id.next);
        Activity password = next(code);
        type(password, R.id.password, "Dora#2026");
        // The button id is reset here as on the forgot-password path, but for a new account the
        // expected answer is the set-password message.
        tap(password, R.id.reset);
        toast(password, R.string.response_setpassword_success);
        finishInto(password, code);
        finishInto(code, phone);
        assertTrue(phone.isFinishing());
        // The chain of results ends at the phone screen; the login form that began registration
        // stays open.
        assertFalse(accessLogin.isFinishing());

        assertEquals("success", login(PHONE, "Dora#2026").way.get());
    }
}
