package cn.jalterex.uuspeed.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.jalterex.uuspeed.bean.SM2Profile;
import cn.jalterex.uuspeed.service.UUVpnService;

import com.jalterex.ssl.cert.Certificate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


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

    @Test
    public void startGetsTheTunnelOverGM() throws Exception {
        profile(gateway.url(), "alice-pw");
        Application app = RuntimeEnvironment.getApplication();
        Started started = new Started();
        UUManager.getInstance().startWithGM(app, started);
        started.untilService(app);
        assertEquals("10.8.0.", UUManager.getInstance().getResponse().getTunnel().getAddr().substring(0, 7));
        UUManager.getInstance().setCloseStatus();
    }

    /** A start listener; untilService() runs the main looper until the core asks for the VPN service. */
    static class Started implements UUStartServiceLicense<Boolean> {
        volatile Exception error;

        @Override
        public void success(Boolean info) {
        }

        @Override
        public void error(Boolean info, Exception e) {
            error = e;
        }

        @Override
        public void stateChange(Boolean info, String state) {
        }

        void untilService(Application app) throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            while (shadowOf(app).peekNextStartedService() == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(null, error);
            assertEquals(UUVpnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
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
