/*
 * Drives UUManager's SM2 calls that no screen makes. A certificate from clientCertificate is set
 * as an SM2Profile for a realm and user the gateway trusts; getAppsWithSM2 must succeed before
 * authorizeForPCWithSM2 answers "0". Setting a profile with the same realm and user but another
 * user's certificate must make the same authorization answer "-10003".
 */
package cn.jalterex.uuspeed.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import cn.jalterex.uuspeed.bean.SM2Profile;
import cn.jalterex.uuspeed.bean.UUApp;
import cn.jalterex.uuspeed.manager.GmRuns.Result;

import com.jalterex.ssl.cert.Certificate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.cert.X509Certificate;
import java.util.List;

import standin.gateway.GatewayStandIn;

/** The core's calls no screen makes: authorizing a PC client over the SM2 connection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UUManagerCoreCallsGmTest {

    private GatewayStandIn gateway;
    private Context context;

    @Before
    public void setUp() {
        gateway = GatewayStandIn.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void authorizeForPCOverSM2NeedsTheSessionsCertificate() throws Exception {
        Object[] client = UUManagerSM2GmTest.clientCertificate("alice");
        gateway.trustClient("staff", "alice", (X509Certificate) client[0]);
        // The same Certificate serves as both of the profile's certificate arguments.
        Certificate sign = (Certificate) client[1];
        UUManager.getInstance().setSM2Profile(new SM2Profile(gateway.url() + "/u1", "staff", "alice", sign, sign,
                new Certificate("CA".getBytes())));
        Result<List<UUApp>> apps = new Result<>();
        // The app call runs first over the SM2 connection; only after it has succeeded does
        // authorizeForPCWithSM2 answer "0".
        UUManager.getInstance().getAppsWithSM2(apps, context);
        assertEquals(2, apps.get().size());
        Result<String> known = new Result<>();
        UUManager.getInstance().authorizeForPCWithSM2("PC-0001", known, context);
        assertEquals("0", known.get());
        // A certificate made for another user, which the gateway was never told to trust for this
        // user.
        Certificate other = (Certificate) UUManagerSM2GmTest.clientCertificate("mallory")[1];
        UUManager.getInstance().setSM2Profile(new SM2Profile(gateway.url() + "/u1", "staff", "alice", other, other,
                new Certificate("CA".getBytes())));
        Result<String> refused = new Result<>();
        UUManager.getInstance().authorizeForPCWithSM2("PC-0001", refused, context);
        // Only the certificate changed from the first profile, yet the same PC id now gets this
        // code.
        assertEquals("-10003", refused.get());
    }
}
