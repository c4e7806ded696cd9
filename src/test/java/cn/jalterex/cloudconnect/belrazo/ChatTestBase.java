package cn.jalterex.cloudconnect.belrazo;

import static cn.jalterex.cloudconnect.host.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.adapter.LoginViewPagerAdapter;
import cn.jalterex.cloudconnect.host.AppHost;
import cn.jalterex.cloudconnect.widgets.BadgeView;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwapRecyclerView;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuLayout;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.InMemoryChatService;
import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXGroupChatSession;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.account.AccountStandIn;
import standin.gateway.GatewayStandIn;

/**
 * Chat jobs start from the app's icon with the stand-ins' data: the account user alice (chat
 * service on) or the gateway user alice, both u-alice in the directory and in the chat SDK.
 */
public abstract class ChatTestBase {

    @Before
    public void freshStart() throws Exception {
        AccountStandIn.start();
        AccountStandIn.reset();
        UserManager.userManager = null;
        UserManager.access_token = null;
        UserManager.cur_uniqueid = null;
        UserManager.user = null;
    }

    /**
     * The SDK's meet manager outlives a test (one JVM runs them all, where each run of the app
     * would be a new process): a meet the test left running is ended or left.
     */
    @After
    public void endMeetLeftRunning() throws Exception {
        endMeetInProgress();
    }

    public static void endMeetInProgress() throws Exception {
        if (LiveMeetManager.isMeetInProgress()) {
            LiveMeetManager.getInst().leaveOrEndMeet(null);
            AppHost.run(10);
        }
    }

    /** From the icon through the login screen's account tab to the main screen, linked to the SDK. */
    static Activity accountUser() throws Exception {
        Activity login = next(AppHost.launch());
        login.findViewById(R.id.access).performClick();
        View form = ((LoginViewPagerAdapter) ((ViewPager) login.findViewById(R.id.container)).getAdapter()).getItem(1).getView();
        type(form, R.id.username, "alice");
        type(form, R.id.password, "Alice#2026");
        type(form, R.id.server, "http://127.0.0.1:18080");
        login.findViewById(R.id.login).performClick();
        return linked(next(login));
    }

    /** From the icon through the login screen's gateway tab to the main screen, linked to the SDK. */
    static Activity gatewayUser() throws Exception {
        GatewayStandIn gateway = GatewayStandIn.start();
        Activity login = next(AppHost.launch());
        type(login.getWindow().getDecorView(), R.id.server, gateway.url());
        type(login.getWindow().getDecorView(), R.id.realm, "staff");
        type(login.getWindow().getDecorView(), R.id.username, "alice");
        type(login.getWindow().getDecorView(), R.id.password, "alice-pw");
        login.findViewById(R.id.login).performClick();
        return linked(next(login));
    }

    private static Activity linked(Activity main) throws Exception {
        waitFor(() -> MXAccountManager.getInstance().isLinked());
        return main;
    }

    /** The main screen's chat button: the chat list. */
    static Activity chatList(Activity main) throws Exception {
        main.findViewById(R.id.chat).performClick();
        return next(main);
    }

    /** A chat of the linked user with the members given, as made in the SDK's own screens. */
    static MXGroupChatSession chat(String topic, String... members) throws Exception {
        AppHost.run(10);
        MXChatManager.getInstance().createChat(topic, Arrays.asList(members), null);
        AppHost.run(10);
        List<MXGroupChatSession> all = MXChatManager.getInstance().getGroupChatSessions();
        return all.get(all.size() - 1);
    }

    static InMemoryChatService sdk() {
        return InMemoryChatService.get();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Waits until the screen starts another activity, and opens it. */
    static Activity next(Activity screen) throws Exception {
        return open(() -> shadowOf(screen).getNextStartedActivity());
    }

    /** Waits until the app starts an activity from its application context (an SDK hook), and opens it. */
    static Activity nextFromApp() throws Exception {
        return open(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens the next started activity of the app's own (the system's permission dialog is not one). */
    private static Activity open(Callable<Intent> started) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            for (Intent intent = started.call(); intent != null; intent = started.call()) {
                if (intent.getComponent() != null) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return AppHost.open(next[0]);
    }

    /** The row (the tappable view) that shows the text, once it is shown. */
    static View row(Activity screen, String text) throws Exception {
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(screen.getWindow().getDecorView(), text)) != null);
        View view = found[0];
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    static void tap(Activity screen, String text) throws Exception {
        row(screen, text).performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The count a visible badge under the view shows, or null. */
    static String badge(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof BadgeView) {
            return ((BadgeView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String count = badge(((ViewGroup) view).getChildAt(i));
                if (count != null) {
                    return count;
                }
            }
        }
        return null;
    }

    /** The texts of the given view in each row of a list, top down (row 0 is the refresh header). */
    static List<String> column(SwapRecyclerView list, int id) throws Exception {
        AppHost.run(200);
        List<String> texts = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Swipes the row at this list position open and taps its first menu button. */
    static void swipeDelete(SwapRecyclerView list, int position) throws Exception {
        SwipeMenuLayout row = (SwipeMenuLayout) list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 20;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x - i * 40, y);
        }
        touch(list, MotionEvent.ACTION_UP, x - 400, y);
        AppHost.run(500);
        row.getmMenuView().getChildAt(0).performClick();
        AppHost.run(200);
    }

    private static void touch(View list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs the main looper while background work goes on, until the condition holds (10 s at most). */
}
