/*
 * Drives the change-password screen from a session written by savedSession, entering through the
 * splash, main and settings screens. A wrong old password must leave the screen open with the
 * server's message. The right one closes the screen, and a fresh login with the new password then
 * succeeds.
 */
package cn.jalterex.cloudconnect.account;

import static cn.jalterex.cloudconnect.account.Screens.launch;
import static cn.jalterex.cloudconnect.account.Screens.next;
import static cn.jalterex.cloudconnect.account.Screens.tap;
import static cn.jalterex.cloudconnect.account.Screens.toast;
import static cn.jalterex.cloudconnect.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings, change the account password; the server checks the old one and the
 * new one is in force.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest extends AccountTestBase {

    @Test
    public void changeTheAccountPassword() throws Exception {
        savedSession("carol", "Carol#2026");
        Activity main = next(launch(SplashActivity.class));
        tap(main, R.id.setting);
        Activity settings = next(main);
        tap(settings, R.id.multify_password);
        Activity screen = next(settings);
        // The new and confirm fields match, so only the server's check of the old password can
        // refuse this first try.
        type(screen, R.id.oldpassword, "not-carols");
        type(screen, R.id.newpassword, "Carol#2027");
        type(screen, R.id.makesurepassword, "Carol#2027");
        tap(screen, R.id.motify_password);
        toast(screen, R.string.response_invalid_password);
        assertFalse(screen.isFinishing());

        // Only the old password is retyped; the new and confirm fields keep what was typed before
        // the refusal.
        type(screen, R.id.oldpassword, "Carol#2026");
        tap(screen, R.id.motify_password);
        toast(screen, R.string.response_setpassword_success);
        assertTrue(screen.isFinishing());
        assertEquals("success", login("carol", "Carol#2027").way.get());
    }
}
