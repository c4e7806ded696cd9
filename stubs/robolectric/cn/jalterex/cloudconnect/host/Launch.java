package cn.jalterex.cloudconnect.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.account.AccountStandIn;
import standin.gateway.GatewayStandIn;

/**
 * The start command (see README): starts the stand-in servers of stubs/, opens the app from its
 * launcher icon under Robolectric, runs past the splash and prints the screen it reached, with a
 * PNG of it in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        GatewayStandIn.start();
        AccountStandIn.start();
        Activity screen = AppHost.follow(AppHost.launch(), 3000);
        File png = new File("target/start.png");
        AppHost.png(screen, png);
        System.out.println("== Screen: " + screen.getClass().getName());
        System.out.print(AppHost.texts(screen));
        System.out.println("== PNG: " + png.getAbsolutePath());
    }
}
