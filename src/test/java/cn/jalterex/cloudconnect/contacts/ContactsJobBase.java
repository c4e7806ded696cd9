package cn.jalterex.cloudconnect.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.activity.MainActivity;
import cn.jalterex.cloudconnect.belrazo.ChatTestBase;
import cn.jalterex.cloudconnect.fragment.LoginAccess;
import cn.jalterex.cloudconnect.fragment.LoginGennel;
import cn.jalterex.cloudconnect.host.AppHost;
import cn.jalterex.cloudconnect.tools.UUUtils;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.Callable;

import standin.account.AccountStandIn;
import standin.gateway.GatewayStandIn;

/**
 * Directory and profile jobs start as a user does: the app's icon, the login screen, the main
 * screen; as a gateway user (alice of realm staff) or an account user (alice). A user's steps:
 * tapping a text, going where the app sends them, handing a result back as the system does.
 */
public abstract class ContactsJobBase {
    GatewayStandIn gateway;

    @Before
    public void freshStart() throws Exception {
        AccountStandIn.start();
        AccountStandIn.reset();
        gateway = GatewayStandIn.start();
        UserManager.userManager = null;
        UserManager.access_token = null;
        UserManager.cur_uniqueid = null;
        UserManager.user = null;
        ContactsManager.getInstance().setUser(null);
    }

    @After
    public void endMeetLeftRunning() throws Exception {
        ChatTestBase.endMeetInProgress();
    }

    /** From the icon to the main screen, logged in on the gateway tab. */
    Activity mainAsGatewayUser() throws Exception {
        Activity login = AppHost.follow(AppHost.launch(), 2500);
        View form = form(login, LoginGennel.class);
        type(form, R.id.server, gateway.url());
        type(form, R.id.realm, "staff");
        type(form, R.id.username, "alice");
        type(form, R.id.password, "alice-pw");
        return toMain(login);
    }

    /** From the icon to the main screen, logged in on the account tab. */
    Activity mainAsAccountUser() throws Exception {
        Activity login = AppHost.follow(AppHost.launch(), 2500);
        login.findViewById(R.id.access).performClick();
        View form = form(login, LoginAccess.class);
        type(form, R.id.username, "alice");
        type(form, R.id.password, "Alice#2026");
        type(form, R.id.server, UUUtils.getProperties(login).getProperty("account_base"));
        return toMain(login);
    }

    private static View form(Activity login, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) login).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Logs in; on the main screen the user answers its permission request. */
    private static Activity toMain(Activity login) throws Exception {
        login.findViewById(R.id.login).performClick();
        Activity main = next(login);
        assertEquals(MainActivity.class, main.getClass());
        AppHost.run(1500);
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
        return main;
    }

    static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Waits until the screen starts another activity, and opens it. */
    static Activity next(Activity screen) throws Exception {
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return AppHost.open(shadowOf(screen).getNextStartedActivity());
    }

    /** Waits until the screen finishes, and hands its result to the one that started it. */
    static void finishInto(Activity screen, Activity caller) throws Exception {
        waitFor(screen::isFinishing);
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background tasks work, until the condition holds (10 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits until the screen shows the text, scrolling its lists down as a user does. */
    static View see(Activity screen, String text) throws Exception {
        View[] found = new View[1];
        waitFor(() -> {
            View root = screen.getWindow().getDecorView();
            found[0] = find(root, text, null);
            if (found[0] == null) {
                scroll(root);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the last shown view with the text (the top one), or the row that holds it. */
    static void tap(Activity screen, String text) throws Exception {
        View view = see(screen, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a view shows, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    private static void scroll(View view) {
        if (view instanceof RecyclerView && view.getVisibility() == View.VISIBLE) {
            view.scrollBy(0, view.getHeight() / 2);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View find(View view, String text, View last) {
        if (view.getVisibility() != View.VISIBLE) {
            return last;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            last = view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                last = find(((ViewGroup) view).getChildAt(i), text, last);
            }
        }
        return last;
    }
}
