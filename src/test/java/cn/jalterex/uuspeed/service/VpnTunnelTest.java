package cn.jalterex.uuspeed.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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

/** The normal-mode tunnel: UUManager.start/stop, UUVpnService, the gateway stand-in and the device's VPN interface. */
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

    private void stop() throws Exception {
        final AtomicReference<Object> stopped = new AtomicReference<>();
        UUManager.getInstance().stop(new UUStopServiceLicense<Boolean>() {
            @Override
            public void success(Boolean success) {
                stopped.set(true);
            }

            @Override
            public void error(Boolean error) {
            }
        });
        await(stopped, 10000);
    }

    @Test
    public void pingThroughTheTunnelIsAnsweredAndCounted() throws Exception {
        gateway.addUser("staff", "victor", "victor-pw");
        assertEquals("running", start("victor", "victor-pw"));
        UUManager manager = UUManager.getInstance();
        assertEquals("RUNNING", manager.getStatus().getStatus());
        String addr = manager.getStatus().getConfig().getAddr();
        String gatewayAddr = manager.getStatus().getConfig().getDns();

        VpnDevice device = VpnDevice.current(5000);
        byte[] payload = "through the tunnel".getBytes("UTF-8");
        device.send(echoRequest(addr, gatewayAddr, payload));
        byte[] reply = device.receive(5000);
        assertNotNull(reply);
        assertEquals(0, reply[20]);
        assertArrayEquals(ip(gatewayAddr), java.util.Arrays.copyOfRange(reply, 12, 16));
        assertArrayEquals(payload, java.util.Arrays.copyOfRange(reply, 28, reply.length));
        await(new AtomicReference<>(), 300);
        assertEquals(Integer.valueOf(1), manager.getPacketsAndBytes().get("RECEIVE_PACKS"));
        assertEquals(Integer.valueOf(reply.length), manager.getPacketsAndBytes().get("RECEIVE_BYTES"));

        stop();
        assertEquals("CLOSED", manager.getStatus().getStatus());
        assertTrue(device.isClosed());
    }

    @Test
    public void aWrongPasswordFailsTheStart() throws Exception {
        gateway.addUser("staff", "wendy", "wendy-pw");
        assertTrue(start("wendy", "not-it") instanceof Exception);
        assertEquals("CLOSED", UUManager.getInstance().getStatus().getStatus());
        assertEquals(1, gateway.refusedTunnels("staff", "wendy"));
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

    static byte[] ip(String dotted) {
        String[] p = dotted.split("\\.");
        return new byte[]{(byte) Integer.parseInt(p[0]), (byte) Integer.parseInt(p[1]), (byte) Integer.parseInt(p[2]), (byte) Integer.parseInt(p[3])};
    }

    /** An IPv4 ICMP echo request from the tunnel address. */
    static byte[] echoRequest(String from, String to, byte[] payload) {
        byte[] p = new byte[28 + payload.length];
        p[0] = 0x45;
        p[2] = (byte) (p.length >> 8);
        p[3] = (byte) p.length;
        p[8] = 64;
        p[9] = 1;
        System.arraycopy(ip(from), 0, p, 12, 4);
        System.arraycopy(ip(to), 0, p, 16, 4);
        p[20] = 8;
        p[25] = 7;
        p[27] = 1;
        System.arraycopy(payload, 0, p, 28, payload.length);
        checksum(p, 20, p.length - 20, 22);
        checksum(p, 0, 20, 10);
        return p;
    }

    private static void checksum(byte[] p, int off, int len, int at) {
        long sum = 0;
        for (int i = 0; i < len; i += 2) {
            sum += ((p[off + i] & 0xff) << 8) | (i + 1 < len ? p[off + i + 1] & 0xff : 0);
        }
        while ((sum >> 16) != 0) sum = (sum & 0xffff) + (sum >> 16);
        p[at] = (byte) (~sum >> 8);
        p[at + 1] = (byte) ~sum;
    }
}
