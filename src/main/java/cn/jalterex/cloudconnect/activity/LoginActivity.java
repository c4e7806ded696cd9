/*
 * Shows a login screen that switches between two login fragments with a radio group: LoginGennel
 * for general accounts and LoginAccess for access accounts, both hosted in a NoneViewPager. The
 * login button delegates to whichever fragment is current, as tracked by isGennel. On success it
 * writes session settings into the application's SharedPreferences, then opens MainActivity and
 * finishes. A general login also records the profile's server in the VPNServerRecord table through
 * the DaoSession when it is not stored yet. Two check boxes save the gm_protocol and gm_sm2 flags
 * as soon as they change.
 */
package cn.jalterex.cloudconnect.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.bean.LoginResponseBean;
import cn.jalterex.cloudconnect.adapter.LoginViewPagerAdapter;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.database.entity.DaoSession;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.database.entity.VPNServerRecord;
import cn.jalterex.cloudconnect.fragment.LoginAccess;
import cn.jalterex.cloudconnect.fragment.LoginGennel;
import cn.jalterex.cloudconnect.inteface.CallbackInteface;
import cn.jalterex.cloudconnect.widgets.NoneViewPager;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {
    /**
     * True while the general page is shown. It starts true to match page 0 and is changed only by
     * the radio group listener.
     */
    private boolean isGennel = true;
    private RadioGroup radioGroup;
    /**
     * Index 0 is the LoginGennel page and index 1 the LoginAccess page. The login handler casts by
     * these positions, so the order in initViewValue must stay the same.
     */
    private List<Fragment> views;
    private NoneViewPager viewPager;
    private LoginViewPagerAdapter adapter;
    private Button login;
    private SharedPreferences sharedPreferences;
    private CheckBox autoConnect;//自动连接vpn
    private CheckBox gmConnect;//国密连接
    private CheckBox sm2Connect;//国密SM2连接
    private DaoSession session;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void bindView() {
        super.bindView();
        login = (Button) findViewById(R.id.login);
        autoConnect = (CheckBox) findViewById(R.id.autoConnect);
        gmConnect = (CheckBox) findViewById(R.id.gm_cb);
        sm2Connect = (CheckBox) findViewById(R.id.sm2_cb);
        // The SM2 box is hidden from the user, although its saved state is still loaded and its
        // listener still attached in initViewValue.
        sm2Connect.setVisibility(View.GONE);
        radioGroup = (RadioGroup) findViewById(R.id.way_chose);
        viewPager = (NoneViewPager) findViewById(R.id.container);
        MainApplication application = (MainApplication)getApplication();
        sharedPreferences = application.getSharedPreferences();
        session = application.getDaoSession();
    }

    @Override
    public void initViewValue() {
        // Both check box listeners share one editor. Each commits right after its own put, so
        // every toggle is saved on its own.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        final LoginGennel loginGennel = new LoginGennel();
        LoginAccess loginAccess = new LoginAccess();
        views = new ArrayList<>();
        views.add(loginGennel);
        views.add(loginAccess);
        adapter = new LoginViewPagerAdapter(getSupportFragmentManager(), views);
        viewPager.setAdapter(adapter);

        // The states are restored before the listeners are attached, so restoring them neither
        // writes back to preferences nor changes the SM2 layout of the general form.
        gmConnect.setChecked(sharedPreferences.getBoolean("gm_protocol", false));
        sm2Connect.setChecked(sharedPreferences.getBoolean("gm_sm2", false));
        gmConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (gmConnect.isChecked()) {
                    editor.putBoolean("gm_protocol", true);
                } else {
                    editor.putBoolean("gm_protocol", false);
                }
                editor.commit();
            }
        });
        sm2Connect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking SM2 trims the general form only while the general page is active.
                // Unchecking always restores the full general form, whichever page is shown.
                if (sm2Connect.isChecked()) {
                    editor.putBoolean("gm_sm2", true);
                    if (isGennel) {
                        loginGennel.hidePartOfUIForSM2();
                    }
                } else {
                    editor.putBoolean("gm_sm2", false);
                    loginGennel.showAllUI();
                }
                editor.commit();
            }
        });
    }

    @Override
    public void todo() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than R.id.general selects the access page at index 1.
                if (checkedId == R.id.general) { //普通账号
                    viewPager.setCurrentItem(0);
                    isGennel = true;
                } else {           //独链帐号
                    viewPager.setCurrentItem(1);
                    isGennel = false;
                }
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading indicator is shown before the fragment's doLogin and hidden in every
                // callback of both branches.
                showLoading();
                if (isGennel) {
                    final LoginGennel loginGennel = (LoginGennel) views.get(0);
                    loginGennel.doLogin(new CallbackInteface() {
                        @Override
                        public void success(Object success) {
                            // The general fragment reports a VPNProfile, whose server value is the
                            // key for the VPNServerRecord lookup.
                            VPNProfile profile = (VPNProfile) success;
                            hideLoading();
                            VPNServerRecord record = session.getVPNServerRecordDao().load(profile.getServer());
                            // A record is inserted only when load returns nothing, so logging in
                            // again to a known server adds no duplicate.
                            if (record == null) {//新的服务器
                                record = new VPNServerRecord(profile.getServer());
                                session.getVPNServerRecordDao().insert(record);
                            }
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            if (autoConnect.isChecked()) {
                                editor.putBoolean("auto_connect", true);
                            } else {
                                editor.putBoolean("auto_connect", false);
                            }
                            // Stores the profile id and marks the session as general. auto_update
                            // is set to true after every successful login of either kind.
                            editor.putString("current_profile_id", profile.getId());
                            editor.putBoolean("IS_GENERAL", true);
                            editor.putBoolean("auto_update", true);
                            editor.commit();
                            Intent intent = new Intent(getBaseContext(), MainActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void error(Object error) {
                            hideLoading();

                        }
                    });
                } else {
                    // The access fragment also receives the SharedPreferences, and it reports a
                    // LoginResponseBean instead of a profile.
                    LoginAccess loginAccess = (LoginAccess) views.get(1);
                    loginAccess.doLogin(new CallbackInteface() {
                        @Override
                        public void success(Object success) {
                            hideLoading();
                            LoginResponseBean responseBean = (LoginResponseBean) success;
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            if (autoConnect.isChecked()) {
                                editor.putBoolean("auto_connect", true);
                            } else {
                                editor.putBoolean("auto_connect", false);
                            }
                            // Saves the IM and mail list service flags, the access token and the
                            // user unique id from the response, and marks the session as not
                            // general.
                            editor.putBoolean("account_service_im", responseBean.getService().isIm());
                            editor.putBoolean("account_service_mail_list", responseBean.getService().isMail_list());
                            editor.putString("account_token", responseBean.getAccess_token().getToken());
                            editor.putString("account_user_uniqueid", responseBean.getUnique_id());
                            editor.putBoolean("IS_GENERAL", false);
                            editor.putBoolean("auto_update", true);
                            editor.commit();
                            Intent intent = new Intent(getBaseContext(), MainActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void error(Object error) {
                            hideLoading();
                        }
                    }, sharedPreferences);
                }
            }
        });
    }

    @Override
    public void setActionBar() {
        // Uses the navtop layout and leaves out the up button that the password reset screens
        // enable.
        actionBar.setCustomView(R.layout.navtop);
        TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        titleView.setText(R.string.action_login);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
}
