/*
 * Shows a full-screen splash with the app version, then after two seconds picks the next screen
 * from stored state. With no saved VPN profiles it goes to login, and with profiles and the
 * IS_GENERAL preference set it goes straight to the main screen. Otherwise it checks the stored
 * access token through UserManager and routes on the listener callback. An exception while reading
 * profiles or starting that check resets the database tables and sends the user to login, and
 * every path ends by finishing the splash.
 */
package cn.jalterex.cloudconnect.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.GetProfileResponseBean;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.database.entity.DaoMaster;
import cn.jalterex.cloudconnect.database.entity.DaoSession;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.database.entity.VPNProfileDao;
import cn.jalterex.cloudconnect.tools.UUUtils;

public class SplashActivity extends  BaseActivity{

    private TextView version;
    private Handler handler;

    @Override
    public void setLayout() {
       setContentView(R.layout.activity_splash);
    }

    @Override
    public void bindView() {
        super.bindView();
        version = (TextView) findViewById(R.id.version);
    }

    @Override
    public void initViewValue() {
        super.initViewValue();
        setStatusBar();
        // The version from UUUtils.getVersion follows a "V", so a version of 1.2 displays as
        // "Cloud Connect For Sample Co V1.2".
        String verStr = "Cloud Connect For Sample Co " + "V" + UUUtils.getVersion(SplashActivity.this);
        version.setText(verStr);
        // Hides the action bar inherited from BaseActivity so that, together with the full-screen
        // flag, the splash layout fills the screen.
        actionBar.hide();
    }

    private void setStatusBar(){
        Window window = getWindow();
        // The same constant is passed as both value and mask, so only the full-screen bit changes
        // and the status bar is hidden for this window.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void todo() {
        handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final MainApplication application = (MainApplication) getApplication();

                final DaoSession session = application.getDaoSession();
                VPNProfileDao dao = session.getVPNProfileDao();
                final SharedPreferences sharedPreferences = application.getSharedPreferences();
                // Defaults to false when the key was never written, which sends a device that has
                // profiles through the token check.
                final boolean isGeneral = sharedPreferences.getBoolean("IS_GENERAL", false);
                try {
                    // Kept inside the try so that any exception from reading the profile table, or
                    // from starting the login call below, reaches the reset path in the catch.
                    List<VPNProfile> datas = dao.loadAll();
                    if ( !datas.isEmpty()){
                        if (! isGeneral ){
                            // The call returns at once and navigation waits for success or error,
                            // so the splash stays open until the listener fires.
                            UserManager.getInstance().loginwithaccesstoken(session, getBaseContext(), new UserServiceListener<GetProfileResponseBean>(){

                                @Override
                                public void success(GetProfileResponseBean object) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // Caches which account services are enabled, and commit()
                                    // writes them synchronously before MainActivity starts and
                                    // reads them.
                                    editor.putBoolean("account_service_im", object.getService().isIm());
                                    editor.putBoolean("account_service_mail_list", object.getService().isMail_list());
                                    editor.commit();
                                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void error(GetProfileResponseBean object) {
                                    // Every token-login error, whatever its cause, falls back to
                                    // the login screen.
                                    Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }else {
                            Intent intent = new Intent(getBaseContext(), MainActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    }else{
                        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }catch (Exception e){
                    Toast.makeText(getBaseContext(), "版本更新导致数据库字段发生变化，请重新登陆", Toast.LENGTH_SHORT).show();
                    // greenDAO's DevOpenHelper.onUpgrade drops and recreates all tables on the
                    // session's database, so every stored profile is discarded and the user has to
                    // log in again.
                    DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getBaseContext(),"connect-db");
                    helper.onUpgrade(session.getDatabase(),0, 1);

                    Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        };

        // Delays the routing by 2000 ms, which is how long the splash stays visible.
        handler.postDelayed(runnable, 2000);
    }
}
