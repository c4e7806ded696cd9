package cn.jalterex.cloudconnect.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.activity.ChoseLoginWayActivity;
import cn.jalterex.cloudconnect.host.AppHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A user's steps on the screens: typing, tapping, and going where the app sends them; the system's
 * part (opening a started activity, handing a result back) as on a device.
 */
final class Screens {
    private Screens() {
    }

    /** Opens the app from one of its launcher icons (the manifest has two: splash, login way). */
    static Activity launch(Class<? extends Activity> icon) throws Exception {
        return AppHost.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), icon));
    }

    /** From the "login way" icon to the account login: {login way, server address, user and password}. */
    static Activity[] toAccessLogin() throws Exception {
        Activity way = launch(ChoseLoginWayActivity.class);
        tap(way, R.id.access);
        Activity server = next(way);
        shadowOf(server).clickMenuItem(R.id.action_next);
        return new Activity[]{way, server, next(server)};
    }

    static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    static void type(View part, int id, String text) {
        ((EditText) part.findViewById(id)).setText(text);
    }

    /** Taps a view: a view that is not clickable or not enabled takes no tap. */
    static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        if (view.isClickable() && view.isEnabled()) {
            view.performClick();
        }
    }

    /** Waits until a row shows the text, and taps the row. */
    static void tapText(Activity screen, String text) throws Exception {
        AppHost.waitFor(() -> AppHost.texts(screen).contains(text + "\n"));
        View view = find(screen.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the screen starts another activity, and opens it. */
    static Activity next(Activity screen) throws Exception {
        AppHost.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return AppHost.open(shadowOf(screen).getNextStartedActivity());
    }

    /** Waits until the screen finishes, and hands its result to the one that started it. */
    static void finishInto(Activity screen, Activity caller) throws Exception {
        AppHost.waitFor(screen::isFinishing);
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Waits for a toast with the text of the given string. */
    static void toast(Activity screen, int string) throws Exception {
        String text = screen.getString(string);
        AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
