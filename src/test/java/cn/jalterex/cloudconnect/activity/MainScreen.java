package cn.jalterex.cloudconnect.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.fragment.LoginAccess;
import cn.jalterex.cloudconnect.tools.UUUtils;
import cn.jalterex.cloudconnect.host.AppHost;
import cn.jalterex.cloudconnect.host.ServiceHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.gateway.GatewayStandIn;

/** A user's steps on the main screen, from the app's start. */
final class MainScreen {
    private MainScreen() {
    }

    /** Opens the app on a fresh install and logs in to the gateway; returns the screen it reaches. */
    static Activity gatewayLogin(GatewayStandIn gateway, String user, String password) throws Exception {
        Activity login = AppHost.follow(AppHost.launch(), 3000);
        type(login, R.id.server, gateway.url());
        type(login, R.id.realm, "staff");
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        return AppHost.follow(login, 3000);
    }

    /** Opens the app on a fresh install and logs in to the account server; returns the screen it reaches. */
    static Activity accountLogin(String user, String password) throws Exception {
        Activity login = AppHost.follow(AppHost.launch(), 3000);
        login.findViewById(R.id.access).performClick();
        View page = null;
        for (Fragment fragment : ((FragmentActivity) login).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoginAccess) {
                page = fragment.getView();
            }
        }
        ((EditText) page.findViewById(R.id.server)).setText(UUUtils.getProperties(login).getProperty("account_base"));
        ((EditText) page.findViewById(R.id.username)).setText(user);
        ((EditText) page.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return AppHost.follow(login, 3000);
    }

    /** Opens the app with a gateway profile stored from an earlier run (user and password as given). */
    static Activity startWith(GatewayStandIn gateway, String user, String password) throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        VPNProfile profile = new VPNProfile();
        profile.setId("p-" + user);
        profile.setName(user);
        profile.setServer(gateway.url());
        profile.setRealm("staff");
        profile.setUsername(user);
        profile.setPassword(password);
        profile.setType("private");
        app.getDaoSession().getVPNProfileDao().insert(profile);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_GENERAL", true).commit();
        return AppHost.follow(AppHost.launch(), 3000);
    }

    /** The main screen as the system builds it again from the state it saved (after a rotation or a restart). */
    static Activity restored(Activity main) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        return Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Runs the main looper while background work goes on, until the condition holds (15 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            ServiceHost.pump();
            Thread.sleep(20);
        }
    }

    static void waitForToast(Activity screen, int string) throws Exception {
        String text = screen.getString(string);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The app list of the page shown (the pager's current one). */
    static RecyclerView list(Activity main) {
        ViewPager pager = main.findViewById(R.id.container);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return page.findViewById(R.id.container);
            }
        }
        return null;
    }

    /** The texts of the shown page's rows (section titles, app names, the add tile), in order. */
    static List<String> tiles(Activity main) {
        return rows(list(main));
    }

    /** The texts of a pull-to-refresh list's rows, in order. */
    static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        if (list == null) {
            return texts;
        }
        View[] rows = new View[list.getAdapter().getItemCount()];
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getChildAdapterPosition(list.getChildAt(i));
            if (position > 0 && position < rows.length) {
                rows[position] = list.getChildAt(i);
            }
        }
        for (View row : rows) {
            if (row != null) {
                texts.add(text(row));
            }
        }
        return texts;
    }

    /** The row of the shown page that shows the given text. */
    static View tile(Activity main, String name) {
        return row(list(main), name);
    }

    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i)))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return "";
    }

    static void tapTab(Activity main, int index) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
    }

    /** Taps a view as a finger does: down, then up on it. */
    static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Pulls the shown list down from its top and lets go (after the last refresh's header has gone). */
    static void pull(Activity main) throws InterruptedException {
        AppHost.run(500);
        RecyclerView list = list(main);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 100; y <= 400; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
