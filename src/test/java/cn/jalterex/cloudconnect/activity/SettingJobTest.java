/*
 * Tests the settings screen, reached from the main screen through settings(), using the setup in
 * ProfileScreens. That setup starts and resets the servers before each test and stores alice's
 * profile with start(). After each test it takes opened activities off the EventBus and stops a
 * running VPN. The tests cover the four switches and their preferences, auto-connect, the version
 * line and the update check. For the update check, the version the account server reports is set
 * with AccountStandIn.setVersion before the check runs.
 */
package cn.jalterex.cloudconnect.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.host.AppHost;
import cn.jalterex.uuspeed.manager.UUManager;

import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.account.AccountStandIn;

/** Settings: its switches, the version line, and the update check (the account stand-in offers the update). */
@RunWith(RobolectricTestRunner.class)
public class SettingJobTest extends ProfileScreens {

    @Test
    public void theSwitchesStoreTheirPrefsAndShowThemAgain() throws Exception {
        MainActivity main = start();
        Activity settings = settings(main);
        // These ids pair by position with the preference keys below, so both arrays must keep the
        // same order.
        int[] switches = {R.id.autoConnect, R.id.autoUpdate, R.id.gm, R.id.sm2};
        for (int id : switches) {
            ((SwitchButton) settings.findViewById(id)).toggle();
        }
        // The toggles' handlers get time to write their preferences before they are read.
        AppHost.run(500);
        for (String key : new String[]{"auto_connect", "auto_update", "gm_protocol", "gm_sm2"}) {
            // The default is false, so a key that was never written fails here.
            assertTrue(key, app.getSharedPreferences().getBoolean(key, false));
        }
        // A fresh settings screen must read the stored values back into its switches.
        Activity again = settings(main);
        for (int id : switches) {
            assertTrue(((SwitchButton) again.findViewById(id)).isChecked());
        }
    }

    @Test
    public void autoConnectStartsTheVpnOnceTheAppListIsLoaded() throws Exception {
        // The preference and the permission are set before start() so the main screen sees them
        // when it starts.
        autoConnect();
        MainActivity main = start();
        // consent waits until the switch is on, then returns RESULT_OK the way the system does.
        consent(main);
        waitFor(() -> "RUNNING".equals(UUManager.getInstance().getStatus().getStatus()));
        // The VPN running is not enough; the screen's status text must also follow.
        waitFor(() -> main.getString(R.string.status_running).equals(((TextView) main.findViewById(R.id.status)).getText().toString()));
    }

    @Test
    public void autoUpdateChecksForAnUpdateAtTheMainScreensStart() throws Exception {
        prefs("auto_update", true);
        // The server offers 2.0, newer than the app's 1.0 shown on the version line.
        AccountStandIn.setVersion("2.0", "Faster connects");
        start();
        AlertDialog offer = updateOffer();
        // The title is the have_new_version text followed directly by the version.
        assertEquals(app.getString(R.string.have_new_version) + "2.0", shadowOf(offer).getTitle().toString());
    }

    @Test
    public void theVersionLineShowsTheAppsVersion() throws Exception {
        Activity settings = settings(start());
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void updateNowDownloadsTheNewVersionAndAsksToInstallIt() throws Exception {
        AccountStandIn.setVersion("2.0", "Faster connects");
        // Storage permissions are granted because the update is downloaded to a file.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity settings = settings(start());
        settings.findViewById(R.id.checkupdate).performClick();
        AlertDialog offer = updateOffer();
        assertEquals("Faster connects", shadowOf(offer).getMessage().toString());
        // The positive button starts the download.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the install intent points to must hold exactly the bytes of
        // stubs/data/account_update.apk.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/account_update.apk")), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted while the update is handled.
        assertEquals(1, shadowOf(notifications).size());
    }

    /**
     * Versions compare part by part as numbers: 1.10 is newer than 1.9, and so is 1.9.1, a part
     * more. "Later" closes the offer.
     */
    @Test
    public void aNewerVersionIsOfferedByNumberAndLaterClosesTheOffer() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        // As text, "1.10" sorts before "1.9", so only a part-by-part number comparison offers this
        // update.
        AccountStandIn.setVersion("1.10", "Fixes");
        Activity settings = settings(start());
        settings.findViewById(R.id.checkupdate).performClick();
        AlertDialog offer = updateOffer();
        // The negative button is "Later".
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !offer.isShowing());

        AccountStandIn.setVersion("1.9.1", "Fixes");
        settings.findViewById(R.id.checkupdate).performClick();
        // The latest dialog stays the dismissed offer until a new one is created, so the wait is
        // for a different object.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        assertTrue(updateOffer().isShowing());
    }

    @Test
    public void theSameVersionOnTheServerIsTheLatest() throws Exception {
        Activity settings = settings(start());
        settings.findViewById(R.id.checkupdate).performClick();
        // With no version set, the server reports the app's own version, so a toast says it is the
        // latest and no offer appears.
        toast(settings, R.string.this_new_version);
    }

    private static Activity settings(MainActivity main) throws Exception {
        main.findViewById(R.id.setting).performClick();
        return next(main);
    }

    private static AlertDialog updateOffer() throws Exception {
        // Both checks are needed: the latest dialog can exist but no longer be showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
