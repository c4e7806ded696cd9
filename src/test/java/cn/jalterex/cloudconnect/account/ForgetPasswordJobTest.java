/*
 * Follows the forgot-password path from the account login form across the phone, code and
 * new-password screens. The code is read from AccountStandIn.lastCode for the phone just typed, so
 * it is read only after the phone screen's next tap. Results then flow back down the chain before
 * two logins test both passwords.
 */
package cn.jalterex.cloudconnect.account;

import static cn.jalterex.cloudconnect.account.Screens.finishInto;
import static cn.jalterex.cloudconnect.account.Screens.next;
import static cn.jalterex.cloudconnect.account.Screens.tap;
import static cn.jalterex.cloudconnect.account.Screens.toast;
import static cn.jalterex.cloudconnect.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.jalterex.cloudconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.account.AccountStandIn;

/**
 * A forgotten password is reset with phone and code; the new password
 * logs in, the old one no longer does.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordJobTest extends AccountTestBase {
    private static final String PHONE = "13800138002";

    @Test
    public void resetAForgottenPassword() throws Exception {
        Activity accessLogin = Screens.toAccessLogin()[2];
        tap(accessLogin, R.id.forgetpassword);
        Activity phone = next(accessLogin);
        type(phone, R.id.phone_number, PHONE);
        tap(phone, R.id.next);
        Activity code = next(phone);
        type(code, R.id.valicode, AccountStandIn.lastCode(PHONE));
        tap(code, R.id.next);
        Activity password = next(code);
        type(password, R.id.password, "Bob#2027");
        tap(password, R.id.reset);
        toast(password, R.string.response_resetpassword_success);
        // Results go back step by step: password to code, then code to phone. Each screen below
        // sees its child finish as it would on a device.
        finishInto(password, code);
        finishInto(code, phone);
        assertTrue(phone.isFinishing());

        assertEquals("success", login(PHONE, "Bob#2027").way.get());
        // The old password now gets the invalid-password code, so the reset replaced it rather
        // than adding a second one.
        assertEquals(ResponseErrorCode.RESPONSE_INVALID_PASSWORD, login(PHONE, "Bob#2026").object.getError_code());
    }
}
