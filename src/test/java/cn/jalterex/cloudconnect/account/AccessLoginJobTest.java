/*
 * Walks the account login from the login-way launcher icon through the three screens that
 * Screens.toAccessLogin returns. It then checks which activity the login starts, and hands each
 * result back down the chain as a device would.
 */
package cn.jalterex.cloudconnect.account;

import static cn.jalterex.cloudconnect.account.Screens.finishInto;
import static cn.jalterex.cloudconnect.account.Screens.next;
import static cn.jalterex.cloudconnect.account.Screens.tap;
import static cn.jalterex.cloudconnect.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The two-step account login from the "login way" screen: server
 * address, then user and password, then MainActivity; the steps behind it close.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessLoginJobTest extends AccountTestBase {

    @Test
    public void logInInTwoSteps() throws Exception {
        // steps holds {login way, server address, user and password}; index 2 is the form that
        // takes the credentials.
        Activity[] steps = Screens.toAccessLogin();
        Activity login = steps[2];
        type(login, R.id.username, "13800138001");
        type(login, R.id.password, "Alice#2026");
        tap(login, R.id.login);
        assertEquals(MainActivity.class, next(login).getClass());
        // Results go back top to bottom, one step at a time. Only after both hand-offs is the
        // login-way screen expected to be finishing.
        finishInto(login, steps[1]);
        finishInto(steps[1], steps[0]);
        assertTrue(steps[0].isFinishing());
    }
}
