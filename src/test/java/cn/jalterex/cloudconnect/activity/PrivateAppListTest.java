/*
 * Tests a private profile's tab, where the app list comes from the GatewayStandIn for the
 * logged-in user. Both servers start before each test, and the gateway is kept so tests can change
 * its users and read its url. The tests cover the order of the list, icons compared pixel by
 * pixel, reloads after the gateway's data changes, a restored activity, and launching an app only
 * while the VPN runs. NATIVE graphics mode makes bitmaps carry real pixels, which Bitmap.sameAs
 * needs.
 */
package cn.jalterex.cloudconnect.activity;

import static cn.jalterex.cloudconnect.activity.MainScreen.tile;
import static cn.jalterex.cloudconnect.activity.MainScreen.tiles;
import static cn.jalterex.cloudconnect.activity.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.uuspeed.manager.UUManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import standin.account.AccountStandIn;
import standin.gateway.GatewayStandIn;

/** A private profile's tab: the apps the gateway gives its user, their icons, reloads and a refused load. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivateAppListTest {
    private GatewayStandIn gateway;

    @Before
    public void servers() throws Exception {
        gateway = GatewayStandIn.start();
        AccountStandIn.start();
    }

    /** Titles at each change of app_class; a remote-access server (type 204) is hidden and ends its group. */
    @Test
    public void theGatewaysAppsGroupedByClass() throws Exception {
        Activity main = MainScreen.gatewayLogin(gateway, "grace", "grace-pw");
        // equals fixes both the count and the order, so any change to the grouping or to which
        // entries are hidden shows here.
        waitFor(() -> tiles(main).equals(Arrays.asList("Web", "Intranet", "Mail", "Web", "Portal", "Office", "Files")));
    }

    @Test
    public void iconsComeFromTheGateway() throws Exception {
        Activity main = MainScreen.gatewayLogin(gateway, "alice", "alice-pw");
        // The reference bitmap is decoded from stubs/data/gateway-img/web.png; the Intranet tile
        // must end up showing an image with the same pixels.
        Bitmap web = decode("stubs/data/gateway-img/web.png");
        waitFor(() -> {
            // The icon may still be a placeholder or another drawable type until its download
            // finishes, so the type check comes before the cast, inside the wait.
            Drawable icon = ((ImageView) tile(main, "Intranet").findViewById(R.id.icon)).getDrawable();
            return icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap().sameAs(web);
        });
    }

    private static Bitmap decode(String file) throws Exception {
        // The path is relative to the test's working directory.
        byte[] png = Files.readAllBytes(Paths.get(file));
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void pullToRefreshLoadsThemAgain() throws Exception {
        // Only Wiki is given here, yet the expected list starts with Web.
        gateway.addUser("staff", "ivan", "ivan-pw", "Wiki");
        Activity main = MainScreen.gatewayLogin(gateway, "ivan", "ivan-pw");
        waitFor(() -> tiles(main).equals(Arrays.asList("Web", "Wiki")));
        // The same user is added again with Chat added; the test relies on this replacing ivan's
        // app list on the running gateway.
        gateway.addUser("staff", "ivan", "ivan-pw", "Wiki", "Chat");
        // The pull must fetch from the gateway again; a cached list would keep the tiles at Web
        // and Wiki.
        MainScreen.pull(main);
        waitFor(() -> tiles(main).equals(Arrays.asList("Web", "Wiki", "Chat")));
    }

    /** The system builds the screen and its pages again from their saved state (a rotation, a restart). */
    @Test
    public void aRestoredScreenLoadsItsAppsOnAPull() throws Exception {
        Activity main = MainScreen.gatewayLogin(gateway, "grace", "grace-pw");
        // Files is the last tile, so waiting for it means the whole list loaded before the
        // activity is rebuilt.
        waitFor(() -> tiles(main).contains("Files"));
        Activity restored = MainScreen.restored(main);
        // On the rebuilt screen the list is loaded by this pull.
        MainScreen.pull(restored);
        waitFor(() -> tiles(restored).equals(Arrays.asList("Web", "Intranet", "Mail", "Web", "Portal", "Office", "Files")));
    }

    @Test
    public void anAppOpensOnlyWhileTheVpnRuns() throws Exception {
        Activity main = MainScreen.startWith(gateway, "alice", "alice-pw");
        waitFor(() -> tiles(main).contains("Intranet"));
        // The VPN was never switched on in this test.
        tile(main, "Intranet").performClick();
        assertEquals(main.getString(R.string.self_please_start_vpn), ShadowToast.getTextOfLatestToast());
        // null means no activity was started at all, so the toast is the only effect of the tap.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** With the VPN up: a web app opens the browser, a packaged app (path) its launcher activity. */
    @Test
    public void withTheVpnRunningAnAppOpens() throws Exception {
        // An installed package with one activity that has an ACTION_MAIN filter is registered, so
        // the Files tile's package has a launch activity to resolve to.
        ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo files = new PackageInfo();
        files.packageName = "com.example.files";
        files.applicationInfo = new ApplicationInfo();
        files.applicationInfo.packageName = files.packageName;
        device.installPackage(files);
        ComponentName start = new ComponentName(files.packageName, "com.example.files.Start");
        device.addActivityIfNotPresent(start);
        device.addIntentFilterForActivity(start, new IntentFilter(Intent.ACTION_MAIN));
        // The main screen asks for the phone-state permission, so it is granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        Activity main = MainScreen.startWith(gateway, "grace", "grace-pw");
        waitFor(() -> tiles(main).contains("Files"));
        MainScreen.touch(main.findViewById(R.id.switchbtn));
        // Turning the switch on starts the system's VPN consent activity; the test waits for that
        // intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Handing back RESULT_OK is how the system reports the user's consent.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        TextView status = main.findViewById(R.id.status);
        waitFor(() -> main.getString(R.string.status_running).equals(status.getText().toString()));

        tile(main, "Intranet").performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        // A web app opens as an ACTION_VIEW intent on its address.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://10.8.0.1/", browser.getDataString());
        tile(main, "Files").performClick();
        // A packaged app starts the activity registered above.
        assertEquals(start, shadowOf(main).getNextStartedActivity().getComponent());

        MainScreen.touch(main.findViewById(R.id.switchbtn));
        // UUManager is one instance for the whole JVM, so the VPN is switched off and awaited
        // until CLOSED before the next test.
        waitFor(() -> "CLOSED".equals(UUManager.getInstance().getStatus().getStatus()));
    }

    @Test
    public void aWrongStoredPasswordGetsNoApps() throws Exception {
        Activity main = MainScreen.startWith(gateway, "alice", "not-alice-pw");
        // A refused stored password shows the load-failed toast and leaves the tab without tiles.
        MainScreen.waitForToast(main, R.string.self_get_app_failed);
        assertTrue(tiles(main).isEmpty());
    }
}
