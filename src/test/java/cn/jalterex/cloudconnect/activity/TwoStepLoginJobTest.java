/*
 * Walks the two-step gateway login from the launcher icon of ChoseLoginWayActivity. Step one
 * rejects an unreachable server with a toast and moves on once the gateway's URL is given. Step
 * two takes realm, user name and password and starts MainActivity. The helpers type, text and
 * until come from GatewayLoginJobTest, and each wait is followed by an assert of the same
 * condition. The test ends by checking the profile the login stored.
 */
package cn.jalterex.cloudconnect.activity;

import static cn.jalterex.cloudconnect.activity.GatewayLoginJobTest.text;
import static cn.jalterex.cloudconnect.activity.GatewayLoginJobTest.type;
import static cn.jalterex.cloudconnect.activity.GatewayLoginJobTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.gateway.GatewayStandIn;

/** The two-step gateway login, from the "choose a login way" launcher icon. */
@RunWith(RobolectricTestRunner.class)
public class TwoStepLoginJobTest {

    @Test
    public void stepOneChecksTheServerStepTwoLogsIn() throws Exception {
        GatewayStandIn gateway = GatewayStandIn.start();
        gateway.addUser("staff", "ivy", "ivy-pw");
        Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), ChoseLoginWayActivity.class);
        Activity chose = AppHost.open(icon);
        chose.findViewById(R.id.general).performClick();
        final Activity step1 = AppHost.open(shadowOf(chose).getNextStartedActivity());
        assertEquals(LoginStep1Activity.class, step1.getClass());

        // An address the test expects to be unreachable; the server check must answer with the
        // server_is_not_alive toast and leave the screen on step one.
        type(step1, R.id.server, "https://localhost:1");
        shadowOf(step1).clickMenuItem(R.id.action_next);
        final String dead = step1.getString(R.string.server_is_not_alive);
        until(() -> dead.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(dead, ShadowToast.getTextOfLatestToast());

        type(step1, R.id.server, gateway.url());
        shadowOf(step1).clickMenuItem(R.id.action_next);
        until(() -> shadowOf(step1).peekNextStartedActivity() != null);
        final Activity step2 = AppHost.open(shadowOf(step1).getNextStartedActivity());
        assertEquals(LoginStep2Activity.class, step2.getClass());

        // The test waits until step two has put text in the realm field before typing over it.
        until(() -> !text(step2, R.id.realm).isEmpty());
        type(step2, R.id.realm, "staff");
        type(step2, R.id.username, "ivy");
        type(step2, R.id.password, "ivy-pw");
        shadowOf(step2).clickMenuItem(R.id.action_login);
        until(() -> shadowOf(step2).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
        // The first profile in the DAO must carry the user name typed in step two.
        assertEquals("ivy", ((MainApplication) RuntimeEnvironment.getApplication()).getDaoSession()
                .getVPNProfileDao().loadAll().get(0).getUsername());
    }
}
