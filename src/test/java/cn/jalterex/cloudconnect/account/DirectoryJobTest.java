package cn.jalterex.cloudconnect.account;

import static cn.jalterex.cloudconnect.account.Screens.launch;
import static cn.jalterex.cloudconnect.account.Screens.next;
import static cn.jalterex.cloudconnect.account.Screens.tap;
import static cn.jalterex.cloudconnect.account.Screens.tapText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.activity.SplashActivity;
import cn.jalterex.cloudconnect.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The company directory of an account user: corporations, then departments and people, from the
 * account server.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryJobTest extends AccountTestBase {

    @Test
    public void browseTheCompanyDirectory() throws Exception {
        savedSession("alice", "Alice#2026");
        Activity main = next(launch(SplashActivity.class));
        tap(main, R.id.contact);
        Activity directory = next(main);
        tapText(directory, "Jalterex Ltd");
        tapText(directory, "R&D");
        AccountTestBase.waitFor(() -> AppHost.texts(directory).contains("Carol Wang\n"));
        String shown = AppHost.texts(directory);
        assertTrue(shown.contains("Alice Chen\n"));
        assertFalse(shown.contains("Bob Li\n"));
    }
}
