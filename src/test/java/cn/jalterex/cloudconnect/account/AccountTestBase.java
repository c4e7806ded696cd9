package cn.jalterex.cloudconnect.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import cn.jalterex.cloudconnect.tools.UUUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.account.AccountStandIn;

/**
 * Account tests start from the stand-in's data and a fresh session, as a new install of the app.
 */
public abstract class AccountTestBase {

    @Before
    public void freshStart() throws Exception {
        AccountStandIn.start();
        AccountStandIn.reset();
        // What MainApplication.onCreate does for UUUtils (MainApplication does not compile yet).
        UUUtils.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        UserManager.userManager = null;
        UserManager.access_token = null;
        UserManager.cur_uniqueid = null;
        UserManager.user = null;
    }

    /** Runs the main looper while background tasks work, until the condition holds (10 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
