package cn.jalterex.uuspeed.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.jalterex.cloudconnect.host.ServiceHost;
import cn.jalterex.cloudconnect.host.VpnDevice;
import cn.jalterex.uuspeed.bean.SM2Profile;

import com.jalterex.ssl.cert.Certificate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.gateway.GatewayStandIn;

/** The GM mode (gm_protocol): user name and password over the native SSL socket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UUManagerGmTest {

    private GatewayStandIn gateway;

    @Before
    public void setUp() {
        gateway = GatewayStandIn.start();
    }

    /** As the login screen sets up a GM profile (gm_sm2 off). */
    private void profile(String server, String password) {
        UUManager.getInstance().setSM2Profile(new SM2Profile(server, "staff", "alice", password,
                new Certificate("CA".getBytes()), false));
    }

    /**
     * Registered mode (a path after the host, as the screens' profiles have): the login task
     * keeps the gateway's relay list in the app's data directory on the device, /data/data/PACKAGE
     * (made here as a device has it), and polls the relays it lists; then a ping goes through.
     */
    @Test
    public void connectThroughTheRelayListPingAndDisconnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File("/data/data/" + app.getPackageName());
        List<File> made = new ArrayList<>();
        for (File d = dir; d != null && !d.exists(); d = d.getParentFile()) {
            made.add(d);
        }
        assertTrue(dir.isDirectory() || dir.mkdirs());
        try {
            profile(gateway.url() + "/u1", "alice-pw");
            Started started = new Started();
            UUManager.getInstance().startWithGM(app, started);
            started.pingThroughTheTunnel(app);
            assertTrue(new File(dir, "relay").isFile());
        } finally {
            new File(dir, "relay").delete();
            for (File d : made) {
                d.delete();
            }
        }
    }

    /** A start listener that runs the main looper and the system's service part until it is called. */
    static class Started implements UUStartServiceLicense<Boolean> {
        volatile Exception error;

        volatile boolean running;

        @Override
        public void success(Boolean info) {
            running = true;
        }

        @Override
        public void error(Boolean info, Exception e) {
            error = e;
        }

        @Override
        public void stateChange(Boolean info, String state) {
        }

        private void runUntil(BooleanSupplier done) throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            while (!done.getAsBoolean() && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                ServiceHost.pump();
                Thread.sleep(20);
            }
            assertEquals(null, error);
        }

        /**
         * Waits until the VPN runs, pings the tunnel's gateway through its interface, then stops
         * the VPN and waits until it is closed.
         */
        void pingThroughTheTunnel(Application app) throws Exception {
            runUntil(() -> running);
            // Idle past the socket's 1 s receive timeout: the reads that time out say -11, "try
            // again", and the tunnel must stay up through them.
            Thread.sleep(2500);
            String addr = UUManager.getInstance().getResponse().getTunnel().getAddr();
            VpnDevice tun = VpnDevice.current(5000);
            tun.send(echoRequest(addr, "10.8.0.1"));
            byte[] reply = tun.receive(5000);
            assertEquals(0, reply[20]);
            assertEquals("10.8.0.1", InetAddress.getByAddress(Arrays.copyOfRange(reply, 12, 16)).getHostAddress());
            final boolean[] stopped = {false};
            UUManager.getInstance().stop(new UUStopServiceLicense<Boolean>() {
                @Override
                public void success(Boolean info) {
                    stopped[0] = true;
                }

                @Override
                public void error(Boolean info) {
                    stopped[0] = true;
                }
            });
            runUntil(() -> stopped[0]);
            assertEquals("CLOSED", UUManager.getInstance().getStatus().getStatus());
            assertTrue(tun.isClosed());
        }
    }

    /** An IPv4 ICMP echo request from one address to another. */
    static byte[] echoRequest(String from, String to) throws Exception {
        byte[] p = new byte[28];
        p[0] = 0x45;
        p[3] = 28;
        p[8] = 64;
        p[9] = 1;
        System.arraycopy(InetAddress.getByName(from).getAddress(), 0, p, 12, 4);
        System.arraycopy(InetAddress.getByName(to).getAddress(), 0, p, 16, 4);
        p[20] = 8;
        p[27] = 1;
        checksum(p, 20, 8, 22);
        checksum(p, 0, 20, 10);
        return p;
    }

    private static void checksum(byte[] p, int off, int len, int at) {
        long sum = 0;
        for (int i = 0; i < len; i += 2) {
            sum += ((p[off + i] & 0xff) << 8) | (p[off + i + 1] & 0xff);
        }
        sum = (sum & 0xffff) + (sum >> 16);
        p[at] = (byte) (~sum >> 8);
        p[at + 1] = (byte) ~sum;
    }

    /** A listener that the main looper delivers to; get() runs the looper until it is called. */
    static class Result<T> implements UULicense<T> {
        private volatile boolean done;
        private volatile T value;

        @Override
        public void success(T info) {
            value = info;
            done = true;
        }

        @Override
        public void error(T info, Exception e) {
            value = info;
            done = true;
        }

        T get() {
            long end = System.currentTimeMillis() + 30000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
            assertTrue("no answer", done);
            return value;
        }
    }
}
