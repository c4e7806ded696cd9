/*
 * Checks that a gateway profile stored with an empty password asks for the password in a
 * CustomerDialog when its apps load. prompt waits for that dialog, and answer types into it and
 * taps OK. A wrong answer gives an error toast and no tiles. A pull then prompts again, and the
 * right password loads the list.
 */
package cn.jalterex.cloudconnect.activity;

import static cn.jalterex.cloudconnect.activity.MainScreen.tiles;
import static cn.jalterex.cloudconnect.activity.MainScreen.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.widgets.CustomerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.account.AccountStandIn;
import standin.gateway.GatewayStandIn;

/** A profile saved without a password asks for it when its apps load. */
@RunWith(RobolectricTestRunner.class)
public class PasswordPromptTest {

    private static Dialog prompt() throws Exception {
        // Both checks are needed: after a wrong answer the latest dialog can still be the first,
        // dismissed prompt until the pull shows a new one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomerDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void answer(Dialog prompt, String password) {
        ((EditText) prompt.findViewById(R.id.ui_dialog_password)).setText(password);
        prompt.findViewById(R.id.ui_dialog_ok).performClick();
    }

    @Test
    public void theRightPasswordLoadsTheAppsAWrongOneIsRefused() throws Exception {
        AccountStandIn.start();
        // The empty password is what makes the screen prompt instead of using a stored one.
        Activity main = MainScreen.gatewayLogin(GatewayStandIn.start(), "grace", "");
        answer(prompt(), "not-grace-pw");
        MainScreen.waitForToast(main, R.string.self_username_or_password_error);
        // A refused password must leave the tab empty, not keep any partial list.
        assertTrue(tiles(main).isEmpty());

        // The pull starts a new load, and that load prompts again.
        MainScreen.pull(main);
        answer(prompt(), "grace-pw");
        // The result is the same seven-tile list that theGatewaysAppsGroupedByClass expects for
        // grace with a stored password.
        waitFor(() -> tiles(main).equals(Arrays.asList("Web", "Intranet", "Mail", "Web", "Portal", "Office", "Files")));
    }
}
