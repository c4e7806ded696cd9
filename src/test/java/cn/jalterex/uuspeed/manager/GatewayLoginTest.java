/*
 * Runs UUManager's gateway calls (realm list, user check, app list, password change) against a
 * GatewayStandIn that each test starts and fills with the realms and users it needs. Every call
 * reports through a UULicense listener. into() turns that listener into a write to an
 * AtomicReference: the result on success, the Exception on error. await() then runs the main
 * looper until the reference is set. Because an error stores the Exception, a failed call surfaces
 * as a ClassCastException at the caller's cast instead of hanging. checkUser wraps the valid-user
 * call and returns its Integer answer.
 */
package cn.jalterex.uuspeed.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cn.jalterex.uuspeed.bean.UUApp;
import cn.jalterex.uuspeed.bean.UUMotifyPasswordRequest;
import cn.jalterex.uuspeed.bean.UUMotifyPasswordResponse;
import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.bean.UURealm;
import cn.jalterex.uuspeed.bean.UUUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.gateway.GatewayStandIn;

/** The core's gateway jobs (realms, valid-user, apps) against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GatewayLoginTest {
    private GatewayStandIn gateway;
    private Context context;

    @Before
    public void setUp() {
        // A fresh gateway for each test, so users added in one test never reach another.
        gateway = GatewayStandIn.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the listener has answered. */
    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // After 20 s without an answer this returns null, so the caller's cast or unboxing fails
        // instead of the test hanging.
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            // The listener is delivered on the main looper, so it must be idled here; the sleep
            // gives the request's background work time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    /**
     * T is fixed at the call site, for example GatewayLoginTest.<List<UURealm>>into(result), to
     * match the listener type each UUManager call expects.
     */
    static <T> UULicense<T> into(final AtomicReference<Object> result) {
        return new UULicense<T>() {
            @Override
            public void success(T success) {
                result.set(success);
            }

            @Override
            public void error(T error, Exception e) {
                result.set(e);
            }
        };
    }

    @Test
    public void realmsAreTheGatewaysWithTheirFlags() throws Exception {
        gateway.addRealm("otp-realm", 0x10);
        AtomicReference<Object> result = new AtomicReference<>();
        UUManager.getInstance().getRealms(GatewayLoginTest.<List<UURealm>>into(result), gateway.url());
        List<String> names = new ArrayList<>();
        // Stays -1 if "otp-realm" is missing from the answer, which makes the flags assertion fail
        // too.
        int flags = -1;
        for (UURealm realm : (List<UURealm>) await(result)) {
            names.add(realm.getValue());
            if (realm.getValue().equals("otp-realm")) flags = realm.getFlags();
        }
        // "staff" is never added in this test, so it must already exist on the gateway; the
        // message prints the names actually returned.
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("staff", "otp-realm")));
        assertEquals(0x10, flags);
    }

    @Test
    public void validUserAnswersOneForTheRightPasswordOnly() throws Exception {
        gateway.addUser("staff", "carol", "carol-pw");
        // Only the last of these three checks passes both a known realm and the right password,
        // and only that one may answer 1.
        assertEquals(0, checkUser("staff", "carol", "wrong", 0));
        assertEquals(0, checkUser("nowhere", "carol", "carol-pw", 0));
        assertEquals(1, checkUser("staff", "carol", "carol-pw", 0));
    }

    @Test
    public void appsComeForTheSignedInUser() throws Exception {
        gateway.addUser("staff", "dave", "dave-pw", "Wiki", "Files");
        // The app list is fetched for a user who has just passed the check.
        assertEquals(1, checkUser("staff", "dave", "dave-pw", 0));
        AtomicReference<Object> result = new AtomicReference<>();
        UUManager.getInstance().getApps(GatewayLoginTest.<List<UUApp>>into(result),
                new UUProfile(gateway.url(), "staff", new UUUserInfo("dave", "dave-pw")), context);
        List<UUApp> apps = (List<UUApp>) await(result);
        assertEquals(2, apps.size());
        assertEquals("Wiki", apps.get(0).getName());
        // Icon URLs are expected to be the gateway URL followed by a fixed path.
        assertEquals(gateway.url() + "/_/rweb/img/web.png", apps.get(0).getIcon_url());
        // Besides listing apps, getApps must have stored a token under "AuthToken" in that
        // SharedPreferences file.
        assertNotNull(context.getSharedPreferences("AuthToken", 0).getString("AuthToken", null));
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        gateway.addUser("staff", "fred", "fred-pw");
        AtomicReference<Object> result = new AtomicReference<>();
        final AtomicReference<Object> code = new AtomicReference<>();
        // A listener of its own because both paths read the response's error code; into() would
        // keep the Exception instead.
        UUManager.getInstance().motifyPassword(new UULicense<UUMotifyPasswordResponse>() {
            @Override
            public void success(UUMotifyPasswordResponse response) {
                code.set(response.getError());
            }

            @Override
            public void error(UUMotifyPasswordResponse response, Exception e) {
                code.set(response.getError());
            }
        }, gateway.url(), new UUMotifyPasswordRequest("fred", "guess", "new-pw", "staff"), context);
        // The wrong old password "guess" must give exactly this code, and the password must stay
        // unchanged.
        assertEquals(-10003, await(code));
        code.set(null);
        UUManager.getInstance().motifyPassword(GatewayLoginTest.<UUMotifyPasswordResponse>into(result), gateway.url(),
                new UUMotifyPasswordRequest("fred", "fred-pw", "new-pw", "staff"), context);
        assertTrue(await(result) instanceof UUMotifyPasswordResponse);
        // Signing in with the new password proves the second change took effect.
        assertEquals(1, checkUser("staff", "fred", "new-pw", 0));
    }

    /**
     * The flags go to checkUser unchanged; every test here passes 0.
     */
    private int checkUser(String realm, String user, String password, int flags) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        UUManager.getInstance().checkUser(GatewayLoginTest.<Integer>into(result),
                new UUProfile(gateway.url(), realm, new UUUserInfo(user, password)), context, flags);
        return (Integer) await(result);
    }
}
