package cn.jalterex.uuspeed.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.bean.UUUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.gateway.GatewayStandIn;

/** The core's calls no screen makes, around a normal start: start progress and the stored token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UUManagerStartCallsTest {

    private GatewayStandIn gateway;
    private Context context;

    @Before
    public void setUp() {
        gateway = GatewayStandIn.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        UUManager.getInstance().setCloseStatus();
    }

    /** Starts alice's profile and runs the main looper until the core asks for the VPN service. */
    private void startUntilTheService() throws InterruptedException {
        UUManager.getInstance().setUUProfile(new UUProfile(gateway.url(), "staff", new UUUserInfo("alice", "alice-pw")));
        UUManager.getInstance().start(context, new UUStartServiceLicense<Boolean>() {
            @Override
            public void success(Boolean info) {
            }

            @Override
            public void error(Boolean info, Exception e) {
            }

            @Override
            public void stateChange(Boolean info, String state) {
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf((Application) context).peekNextStartedService() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void processListenerGetsTheStartsStepsInOrder() throws Exception {
        final List<String> steps = new ArrayList<>();
        UUManager.getInstance().addProcessLicense(new UUProcessLicense<String>() {
            @Override
            public void onProcess(String info, int step) {
                steps.add(step + " " + info);
            }
        });
        startUntilTheService();
        assertEquals(Arrays.asList("20 开始连接VPN", "50 正在连接...", "80 启动服务..."), steps);
    }

    @Test
    public void storedTokenIsTheOneTheTunnelLoginGave() throws Exception {
        startUntilTheService();
        assertEquals(gateway.token("staff", "alice"), UUManager.getInstance().getAuthToken(context));
    }
}
