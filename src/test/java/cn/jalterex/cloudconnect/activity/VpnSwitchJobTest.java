/*
 * Drives the main screen's VPN switch end to end. Each test stores a gateway profile or logs in an
 * account, launches the app, turns the switch on, accepts the consent dialog and waits for the
 * status text. While it waits, until advances the main looper and pumps services so connection
 * work can proceed. With the tunnel up, echoRequest builds an ICMP echo that is sent through
 * VpnDevice, and the reply and the detail popup are checked. Further tests cover a wrong password,
 * a dropped tunnel and the account token's life.
 */
package cn.jalterex.cloudconnect.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.host.AppHost;
import cn.jalterex.cloudconnect.host.ServiceHost;
import cn.jalterex.cloudconnect.host.VpnDevice;
import cn.jalterex.uuspeed.manager.UUManager;

import com.suke.widget.SwitchButton;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.account.AccountStandIn;
import standin.gateway.GatewayStandIn;

/** The main screen's VPN switch, from the app's start, through the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VpnSwitchJobTest {
    /**
     * Started anew before each test; profiles point at its URL, and users are added per test.
     */
    private GatewayStandIn gateway;
    private MainApplication app;

    @Before
    public void setUp() {
        gateway = GatewayStandIn.start();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
    }

    /** Opens the app with one stored gateway profile; returns the main screen. */
    private Activity mainScreen(String user, String password) throws Exception {
        VPNProfile profile = new VPNProfile();
        // The id is built from the user name, e.g. "p-" plus the name, and the same id is saved as
        // current_profile_id below.
        profile.setId("p-" + user);
        profile.setName("Office");
        profile.setServer(gateway.url());
        profile.setRealm("staff");
        profile.setUsername(user);
        profile.setPassword(password);
        profile.setType("private");
        profile.setIsautopassword(false);
        app.getDaoSession().getVPNProfileDao().insert(profile);
        // IS_GENERAL true with a stored profile routes the splash to MainActivity, as
        // SplashActivityTest checks, and the assert below fails the test otherwise.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_GENERAL", true)
                .putString("current_profile_id", profile.getId()).commit();
        Activity main = AppHost.follow(AppHost.launch(), 2500);
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** Runs the app, services included, until the check holds (limit in ms). */
    static void until(long ms, GatewayLoginJobTest.Check check) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Returns when the check holds or the wall-clock limit passes, without failing, so callers
        // assert afterwards. Each round moves the main looper's clock 100 ms, runs services once
        // and sleeps 20 ms of real time so background threads progress. A 5000 ms limit therefore
        // allows at most 250 rounds.
        while (!check.holds() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            ServiceHost.pump();
            Thread.sleep(20);
        }
    }

    /** Turns the switch on and agrees to the system's VPN consent dialog. */
    private static SwitchButton switchOn(final Activity main) throws Exception {
        // Each getNextStartedActivityForResult call removes one recorded start, so the empty loop
        // drains earlier starts and the next one taken is the consent request.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // earlier starts, not the consent
        }
        SwitchButton vpn = (SwitchButton) main.findViewById(R.id.switchbtn);
        vpn.setChecked(true);
        // Waits up to 5 s for the consent start, then answers it with its own request code and
        // RESULT_OK, as a user accepting it would.
        until(5000, () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).callOnActivityResult(consent.requestCode, Activity.RESULT_OK, null);
        return vpn;
    }

    private static String status(Activity main) {
        return ((TextView) main.findViewById(R.id.status)).getText().toString();
    }

    private static String bubble(int id) {
        // Reads from the most recent popup window, so it sees the detail bubble only while that is
        // the latest popup shown.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return ((TextView) content.findViewById(id)).getText().toString();
    }

    @Test
    public void switchOnPingsThroughTheGatewayShowsDetailsSwitchOffCloses() throws Exception {
        gateway.addUser("staff", "jack", "jack-pw");
        final Activity main = mainScreen("jack", "jack-pw");
        final SwitchButton vpn = switchOn(main);
        final String running = main.getString(R.string.status_running);
        until(20000, () -> running.equals(status(main)));
        assertEquals(running, status(main));
        assertTrue(vpn.isChecked());

        // The tunnel's own address is the config's addr, and its dns value is used as the gateway
        // address to ping.
        String addr = UUManager.getInstance().getStatus().getConfig().getAddr();
        String gatewayAddr = UUManager.getInstance().getStatus().getConfig().getDns();
        VpnDevice device = VpnDevice.current(5000);
        // A 4-byte payload makes a 32-byte packet: a 20-byte IP header, an 8-byte ICMP header and
        // 4 bytes of data.
        device.send(echoRequest(addr, gatewayAddr, "ping".getBytes("UTF-8")));
        byte[] reply = device.receive(5000);
        assertNotNull(reply);
        // With a 20-byte IP header, byte 20 is the ICMP type (0 for an echo reply) and bytes 12 to
        // 15 are the source address, which must be the gateway's.
        assertEquals(0, reply[20]);
        assertArrayEquals(ip(gatewayAddr), Arrays.copyOfRange(reply, 12, 16));

        main.findViewById(R.id.detail).performClick();
        // The counters may lag, so the test waits until one packet is counted as received; both
        // counters must then show one packet of the reply's length.
        until(2000, () -> bubble(R.id.pop_receive).startsWith("1 pckts"));
        assertEquals("Office", bubble(R.id.pop_service_name));
        assertEquals("127.0.0.1", bubble(R.id.pop_host_ip));
        assertEquals(addr, bubble(R.id.pop_ip));
        assertEquals("1 pckts," + reply.length + " bytes", bubble(R.id.pop_receive));
        assertEquals("1 pckts," + reply.length + " bytes", bubble(R.id.pop_send));
        // The runtime must be two digits, a colon and two digits; the message argument shows the
        // actual text on failure.
        assertTrue(bubble(R.id.pop_vpn_runtime), bubble(R.id.pop_vpn_runtime).matches("\\d\\d:\\d\\d"));

        // Turning the switch off must bring the status text, the manager's state and the device to
        // closed within 10 s.
        vpn.setChecked(false);
        final String closed = main.getString(R.string.status_closed);
        until(10000, () -> closed.equals(status(main)));
        assertEquals(closed, status(main));
        assertEquals("CLOSED", UUManager.getInstance().getStatus().getStatus());
        assertTrue(device.isClosed());
    }

    /** A user name in Chinese connects: the tunnel login's length counts its bytes. */
    @Test
    public void aChineseUserNameConnects() throws Exception {
        // Each of these two characters takes 3 bytes in UTF-8, so the name is 6 bytes long but
        // only 2 chars.
        gateway.addUser("staff", "张伟", "zw-pw");
        final Activity main = mainScreen("张伟", "zw-pw");
        switchOn(main);
        final String running = main.getString(R.string.status_running);
        until(20000, () -> running.equals(status(main)));
        assertEquals(running, status(main));
    }

    @Test
    public void aWrongStoredPasswordLeavesTheSwitchOff() throws Exception {
        gateway.addUser("staff", "kate", "kate-pw");
        // The stored password differs from the one the gateway holds for this user, so the login
        // is refused and the app itself must turn the switch back off.
        final Activity main = mainScreen("kate", "old-pw");
        final SwitchButton vpn = switchOn(main);
        until(20000, () -> !vpn.isChecked());
        assertFalse(vpn.isChecked());
        assertEquals(main.getString(R.string.status_closed), status(main));
        assertEquals("CLOSED", UUManager.getInstance().getStatus().getStatus());
    }

    @Test
    public void aDroppedTunnelThatCannotComeBackIsNotified() throws Exception {
        gateway.addUser("staff", "liam", "liam-pw");
        final Activity main = mainScreen("liam", "liam-pw");
        final SwitchButton vpn = switchOn(main);
        until(20000, () -> "RUNNING".equals(UUManager.getInstance().getStatus().getStatus()));

        // The user is added again with a new password and the live tunnels are cut, so a reconnect
        // with the stored password cannot log in.
        gateway.addUser("staff", "liam", "changed-pw");
        gateway.dropTunnels();
        final NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Allows up to 40 s for the app to stop reconnecting and post a notification.
        until(40000, () -> !shadowOf(notices).getAllNotifications().isEmpty());
        // The check never holds, so this runs the full 3 s; any restart the notice caused would
        // turn the switch back on within it.
        until(3000, () -> false); // time for a start the notice must not make
        assertFalse(vpn.isChecked());
        assertEquals("CLOSED", UUManager.getInstance().getStatus().getStatus());

        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        // Opening the notice's saved content Intent stands for a tap on it, and it must land on
        // MainActivity.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class, AppHost.open(tap).getClass());
    }

    /** Opens the app on a fresh install, logs in as the account user alice and opens her company tab. */
    private static Activity companyTab() throws Exception {
        AccountStandIn.start();
        AccountStandIn.reset();
        Activity main = MainScreen.accountLogin("alice", "Alice#2026");
        // Tab index 1 is the company tab named in this method's comment.
        MainScreen.tapTab(main, 1);
        return main;
    }

    /** An account's company profile: the gateway takes the account's token; a company app opens while it runs. */
    @Test
    public void theCompanyProfileConnectsWithTheAccountsToken() throws Exception {
        final Activity main = companyTab();
        // The company tiles appear only after loading, so Mail must be shown before the switch is
        // turned on.
        MainScreen.waitFor(() -> MainScreen.tiles(main).contains("Mail"));
        final SwitchButton vpn = switchOn(main);
        until(20000, () -> main.getString(R.string.status_running).equals(status(main)));
        assertEquals(main.getString(R.string.status_running), status(main));

        String gatewayAddr = UUManager.getInstance().getStatus().getConfig().getDns();
        VpnDevice device = VpnDevice.current(5000);
        device.send(echoRequest(UUManager.getInstance().getStatus().getConfig().getAddr(), gatewayAddr, "ping".getBytes("UTF-8")));
        byte[] reply = device.receive(5000);
        assertArrayEquals(ip(gatewayAddr), Arrays.copyOfRange(reply, 12, 16));
        main.findViewById(R.id.detail).performClick();
        // The popup shows the company profile's service name.
        assertEquals("Jalterex Office", bubble(R.id.pop_service_name));

        MainScreen.tile(main, "Mail").performClick();
        // The tile starts an activity whose data is the app's URL, and this is checked while the
        // tunnel still runs.
        assertEquals("https://127.0.0.1/mail", shadowOf(main).getNextStartedActivity().getDataString());
        vpn.setChecked(false);
        until(10000, () -> main.getString(R.string.status_closed).equals(status(main)));
        assertEquals("CLOSED", UUManager.getInstance().getStatus().getStatus());
    }

    @Test
    public void aTokenEndedByLogoutIsRefused() throws Exception {
        final Activity main = companyTab();
        // Logging out before switching on ends the account's token, so the tunnel login that
        // follows carries a token the gateway refuses.
        UserManager.getInstance().logout(app);
        final SwitchButton vpn = switchOn(main);
        until(20000, () -> !vpn.isChecked());
        assertFalse(vpn.isChecked());
        // The gateway counts one refused tunnel for realm staff and the account's directory id.
        assertEquals(1, gateway.refusedTunnels("staff", "u-alice"));
    }

    public static byte[] ip(String dotted) {
        // Expects four dotted decimal parts; each value from 0 to 255 is cast to a byte that keeps
        // its bits, e.g. 200 becomes (byte) -56, that is 0xC8.
        String[] p = dotted.split("\\.");
        return new byte[]{(byte) Integer.parseInt(p[0]), (byte) Integer.parseInt(p[1]), (byte) Integer.parseInt(p[2]), (byte) Integer.parseInt(p[3])};
    }

    /** An IPv4 ICMP echo request from the tunnel address. */
    public static byte[] echoRequest(String from, String to, byte[] payload) {
        // 28 is a 20-byte IPv4 header without options plus an 8-byte ICMP header; the new array is
        // all zeros, so unset fields such as flags and both checksums start at 0.
        byte[] p = new byte[28 + payload.length];
        // Version 4 goes in the high nibble and a header length of 5 four-byte words in the low
        // one.
        p[0] = 0x45;
        // Total length is big-endian over bytes 2 and 3, so 32 bytes gives 0x00, 0x20.
        p[2] = (byte) (p.length >> 8);
        p[3] = (byte) p.length;
        // Time to live is 64, and protocol 1 is ICMP.
        p[8] = 64;
        p[9] = 1;
        System.arraycopy(ip(from), 0, p, 12, 4);
        System.arraycopy(ip(to), 0, p, 16, 4);
        // ICMP type 8 is an echo request; bytes 24 to 27 hold identifier 7 and sequence 1,
        // big-endian.
        p[20] = 8;
        p[25] = 7;
        p[27] = 1;
        System.arraycopy(payload, 0, p, 28, payload.length);
        // The ICMP checksum covers byte 20 to the end and is stored at 22; the header checksum
        // covers bytes 0 to 19 and is stored at 10. Neither range holds the other's field, and
        // each field is still zero while its own sum is taken.
        checksum(p, 20, p.length - 20, 22);
        checksum(p, 0, 20, 10);
        return p;
    }

    private static void checksum(byte[] p, int off, int len, int at) {
        long sum = 0;
        for (int i = 0; i < len; i += 2) {
            // Adds big-endian 16-bit words; an odd length pads the last byte with a zero low byte.
            sum += ((p[off + i] & 0xff) << 8) | (i + 1 < len ? p[off + i + 1] & 0xff : 0);
        }
        while ((sum >> 16) != 0) sum = (sum & 0xffff) + (sum >> 16);
        // Stores the one's complement big-endian; each byte cast keeps only the low 8 bits of the
        // shifted value.
        p[at] = (byte) (~sum >> 8);
        p[at + 1] = (byte) ~sum;
    }
}
