package cn.jalterex.uuspeed.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jalterex.cloudconnect.host.ServiceHost;
import cn.jalterex.cloudconnect.host.VpnDevice;
import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.bean.UUUserInfo;
import cn.jalterex.uuspeed.manager.UUManager;
import cn.jalterex.uuspeed.manager.UUNotification;
import cn.jalterex.uuspeed.manager.UUStartServiceLicense;
import cn.jalterex.uuspeed.manager.UUStopServiceLicense;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gateway.GatewayStandIn;

/** The normal-mode tunnel's reconnect: UUManager, UUVpnService, the gateway stand-in and the device's VPN interface. */
@RunWith(RobolectricTestRunner.class)
public class VpnTunnelTest {
    private GatewayStandIn gateway;
    private Context context;
    private final AtomicReference<Object> started = new AtomicReference<>();

    @Before
    public void setUp() {
        gateway = GatewayStandIn.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper and the system's service part until the result is there. */
    static Object await(AtomicReference<Object> result, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ServiceHost.pump();
            Thread.sleep(20);
        }
        return result.get();
    }

    private UUStartServiceLicense<Boolean> startLicense() {
        return new UUStartServiceLicense<Boolean>() {
            @Override
            public void success(Boolean success) {
                started.set("running");
            }

            @Override
            public void error(Boolean error, Exception e) {
                started.set(e);
            }

            @Override
            public void stateChange(Boolean state, String msg) {
                started.set("changed: " + msg);
            }
        };
    }

    private Object start(String user, String password) throws Exception {
        UUManager.getInstance().setUUProfile(new UUProfile(gateway.url(), "staff", new UUUserInfo(user, password), "Office"));
        started.set(null);
        UUManager.getInstance().start(context, startLicense());
        return await(started, 20000);
    }

    @Test
    public void aDroppedTunnelIsRetriedUpToTheLimitThenNotified() throws Exception {
        gateway.addUser("staff", "dana", "dana-pw");
        assertEquals("running", start("dana", "dana-pw"));
        final AtomicReference<Object> notified = new AtomicReference<>();
        UUManager.getInstance().setNotification(new UUNotification() {
            @Override
            public void notificatoin() {
                notified.set(true);
            }
        });
        started.set(null);
        gateway.dropTunnels();
        assertEquals("changed: VPN关闭", await(started, 10000));
        started.set(null);
        assertEquals("running", await(started, 10000));

        gateway.addUser("staff", "dana", "changed-pw");
        gateway.dropTunnels();
        assertEquals(Boolean.TRUE, await(notified, 30000));
        assertEquals(6, gateway.refusedTunnels("staff", "dana"));
        assertEquals("CLOSED", UUManager.getInstance().getStatus().getStatus());
    }

    /** The system starts the service again (the settings' connect, an always-on VPN) while a tunnel runs. */
    @Test
    public void aSecondStartKeepsTheTunnelRunning() throws Exception {
        gateway.addUser("staff", "erin", "erin-pw");
        assertEquals("running", start("erin", "erin-pw"));
        VpnDevice device = VpnDevice.current(5000);
        started.set(null);
        context.startService(new Intent(context, UUVpnService.class));
        assertNull(await(started, 3000));
        assertEquals("RUNNING", UUManager.getInstance().getStatus().getStatus());
        assertFalse(device.isClosed());

        final AtomicReference<Object> stopped = new AtomicReference<>();
        UUManager.getInstance().stop(new UUStopServiceLicense<Boolean>() {
            @Override
            public void success(Boolean info) {
                stopped.set(info);
            }

            @Override
            public void error(Boolean info) {
            }
        });
        assertEquals(Boolean.TRUE, await(stopped, 10000));
    }
}
