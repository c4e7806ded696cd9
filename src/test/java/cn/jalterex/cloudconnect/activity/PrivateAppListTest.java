package cn.jalterex.cloudconnect.activity;

import static cn.jalterex.cloudconnect.activity.MainScreen.tile;
import static cn.jalterex.cloudconnect.activity.MainScreen.tiles;
import static cn.jalterex.cloudconnect.activity.MainScreen.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.jalterex.cloudconnect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
        waitFor(() -> tiles(main).equals(Arrays.asList("Web", "Intranet", "Mail", "Web", "Portal", "Office", "Files")));
    }

    @Test
    public void iconsComeFromTheGateway() throws Exception {
        Activity main = MainScreen.gatewayLogin(gateway, "alice", "alice-pw");
        Bitmap web = decode("stubs/data/gateway-img/web.png");
        waitFor(() -> {
            Drawable icon = ((ImageView) tile(main, "Intranet").findViewById(R.id.icon)).getDrawable();
            return icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap().sameAs(web);
        });
    }

    private static Bitmap decode(String file) throws Exception {
        byte[] png = Files.readAllBytes(Paths.get(file));
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void pullToRefreshLoadsThemAgain() throws Exception {
        gateway.addUser("staff", "ivan", "ivan-pw", "Wiki");
        Activity main = MainScreen.gatewayLogin(gateway, "ivan", "ivan-pw");
        waitFor(() -> tiles(main).equals(Arrays.asList("Web", "Wiki")));
        gateway.addUser("staff", "ivan", "ivan-pw", "Wiki", "Chat");
        MainScreen.pull(main);
        waitFor(() -> tiles(main).equals(Arrays.asList("Web", "Wiki", "Chat")));
    }

    @Test
    public void aWrongStoredPasswordGetsNoApps() throws Exception {
        Activity main = MainScreen.startWith(gateway, "alice", "not-alice-pw");
        MainScreen.waitForToast(main, R.string.self_get_app_failed);
        assertTrue(tiles(main).isEmpty());
    }
}
