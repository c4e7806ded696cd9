package cn.jalterex.cloudconnect.account;

import static cn.jalterex.cloudconnect.host.AppHost.waitFor;

import cn.jalterex.cloudconnect.account.bean.LoginResponseBean;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.inteface.HttpInteface;
import cn.jalterex.cloudconnect.manager.ProfileManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.account.AccountStandIn;

/**
 * Account tests start from the stand-in's data and a fresh session, as a new install of the app.
 */
public abstract class AccountTestBase {

    @Before
    public void freshStart() throws Exception {
        AccountStandIn.start();
        AccountStandIn.reset();
        newProcess();
    }

    /** The app's process starts again: UserManager's session is read anew from the preferences. */
    static void newProcess() {
        UserManager.userManager = null;
        UserManager.access_token = null;
        UserManager.cur_uniqueid = null;
        UserManager.user = null;
    }

    /** Records which way a reply went: "success"/"error" and the object handed over. */
    static class Outcome<T> implements UserServiceListener<T>, HttpInteface<T> {
        final AtomicReference<String> way = new AtomicReference<>();
        T object;

        @Override
        public void success(T o) {
            object = o;
            way.set("success");
        }

        @Override
        public void error(T o) {
            object = o;
            way.set("error");
        }

        Outcome<T> await() throws Exception {
            waitFor(() -> way.get() != null);
            return this;
        }
    }

    /** Runs the main looper (its clock 100 ms a step) while background tasks work, until the condition holds (10 s at most). */

    /** Logs in through UserManager, as the login screens do, and tells which way the reply went. */
    static Outcome<LoginResponseBean> login(String user, String password) throws Exception {
        Outcome<LoginResponseBean> outcome = new Outcome<>();
        UserManager.getInstance().setUser(user, password);
        UserManager.getInstance().login(RuntimeEnvironment.getApplication(), outcome);
        return outcome.await();
    }

    /** An earlier run logged in on the "access" tab and left what LoginActivity stores. */
    static void savedSession(String user, String password) throws Exception {
        LoginResponseBean reply = login(user, password).object;
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ProfileManager.getInstance().insertProfile(app.getDaoSession(), reply.getServer());
        app.getSharedPreferences().edit()
                .putString("account_token", reply.getAccess_token().getToken())
                .putString("account_user_uniqueid", reply.getUnique_id())
                .putBoolean("IS_GENERAL", false)
                .commit();
        newProcess();
    }
}
