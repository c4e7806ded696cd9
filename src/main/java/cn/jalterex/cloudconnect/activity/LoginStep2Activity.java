/*
 * Collects realm, username and password for the server handed over by the previous step, then
 * saves a VPN profile and opens MainActivity. Realms are fetched from that server through
 * UUManager into data, which fills a popup anchored on the realm field; by default the first realm
 * fills the field and sets realmType. On login, an empty password saves a profile marked for
 * automatic password straight away, while a filled password is first checked with
 * UUManager.checkUser. Each save path inserts a VPNProfile with a new UUID, writes auto_connect,
 * IS_GENERAL and current_profile_id to shared preferences, sets RESULT_OK and finishes.
 */
package cn.jalterex.cloudconnect.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.bean.ListPopWindowItemEntity;
import cn.jalterex.cloudconnect.database.entity.DaoSession;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.inteface.ListPopWindowInteface;
import cn.jalterex.cloudconnect.tools.RoatAnimUtils;
import cn.jalterex.cloudconnect.tools.UUUtils;
import cn.jalterex.cloudconnect.widgets.ListPopWindow;
import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.bean.UURealm;
import cn.jalterex.uuspeed.bean.UUUserInfo;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.manager.UUManager;

import java.util.ArrayList;
import java.util.List;

public class LoginStep2Activity extends BaseActivity {
    private EditText username;
    private EditText password;
    private EditText realm;
    private ImageButton show;
    private Button login;
    private CheckBox autoconnect;

    /**
     * Address from the "server" extra set by LoginStep1Activity; it is used by the realm fetch, by
     * the user check and by every saved profile.
     */
    private String server;

    private int degreeFrom = 0;
    private int degreeTo = 180;
    private boolean popisshow = false;
    /**
     * Realm entries for the popup; each successful fetch clears and refills the list, so a later
     * fetch replaces the entries instead of adding to them.
     */
    private List<ListPopWindowItemEntity> data;
    /**
     * Current popup, or null before the first click; the realm callbacks use it to show the
     * results or an error once a fetch completes.
     */
    private ListPopWindow window;
    DaoSession session;
    private SharedPreferences sharedPreferences;

    /**
     * Auth type of the chosen realm, stored in the profile. It is set from the first fetched
     * realm, replaced when the user picks a realm from the popup, and stays 0 if neither happens.
     */
    private int realmType = 0;

    @Override
    public void bindView() {
        this.username = (EditText) findViewById(R.id.username);
        this.password = (EditText) findViewById(R.id.password);
        this.realm = (EditText) findViewById(R.id.realm);
        this.show = (ImageButton) findViewById(R.id.show);
        this.login = (Button) findViewById(R.id.login);
        this.autoconnect = (CheckBox) findViewById(R.id.autoConnect);
    }

    @Override
    public void initViewValue() {
        this.server = getIntent().getStringExtra("server");
        this.data = new ArrayList<ListPopWindowItemEntity>();
        this.session = ((MainApplication)getApplication()).getDaoSession();
        this.sharedPreferences = ((MainApplication) getApplication()).getSharedPreferences();

        // The fetch starts as soon as the server is known, so the list may already be filled when
        // the popup is first opened.
        getIntenetData();

    }

    /**
     * Asks UUManager for the realms of this.server; the results arrive through the UULicense
     * callbacks below.
     */
    private void getIntenetData() {
        UUManager.getInstance().getRealms(new UULicense<List<UURealm>>() {


            @Override
            public void success(List<UURealm> uuRealms) {
                // Cleared first so that a repeated fetch does not duplicate entries.
                LoginStep2Activity.this.data.clear();
                for(UURealm item: uuRealms) {
                    data.add(new ListPopWindowItemEntity(item.getValue(), item.getAuth_type(), item.getFlags()));
                }

                // With an empty result, the realm field and realmType keep their current values.
                if (!uuRealms.isEmpty()) {
                    LoginStep2Activity.this.realm.setText(uuRealms.get(0).getValue());
                    realmType = uuRealms.get(0).getAuth_type();
                }
                // If the popup was opened while the fetch was running, it is shown again with the
                // new data, its loading indicator is stopped and its info view is hidden.
                if(window != null) {
                    window.show();
                    window.getLoading().stop();
                    window.getInfo().setVisibility(View.GONE);
                }

            }

            @Override
            public void error(List<UURealm> data, Exception e) {
                // On failure, data keeps its old contents; an open popup stops loading and shows
                // its info view, and with no popup open nothing is shown.
                if(window != null) {
                    window.getLoading().stop();
                    window.getInfo().setVisibility(View.VISIBLE);
                }
            }
        }, this.server);
    }

    /**
     * Builds two result callbacks, then checks the fields and takes one of two save paths; the
     * checkUser call at the end uses smslic.
     */
    private void doLogin() {
        // Each value is trimmed and held in a final, so the callbacks save exactly the values that
        // were sent.
        final String realmstr = realm.getText().toString().trim();
        final String usernamestr = username.getText().toString().trim();
        final String passwordstr = password.getText().toString().trim();

        // Treats false as a failed validation and shows a toast; true saves the same profile and
        // preferences as the smslic path.
        UULicense<Boolean> license = new UULicense<Boolean>() {
            @Override
            public void success(Boolean aBoolean) {
                hideLoading();
                if (!aBoolean) {
                    UUUtils.showToast(getBaseContext(), R.string.self_validate_error);
                } else {
                    // Profile that holds the typed password, with automatic password off, chat on,
                    // type "private" and the app name as its name.
                    VPNProfile profile = new VPNProfile();
                    profile.setIsautopassword(false);
                    profile.setOpenchat(true);
                    profile.setName(getResources().getString(R.string.app_name));
                    profile.setType("private");
                    profile.setServer(server);
                    profile.setRealm(realmstr);
                    profile.setUsername(usernamestr);
                    profile.setPassword(passwordstr);
                    profile.setRealmType(realmType);
                    String id = UUUtils.getUUID();
                    profile.setId(id);
                    session.getVPNProfileDao().insert(profile);

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    if (autoconnect.isChecked()) {
                        editor.putBoolean("auto_connect", true);
                    } else {
                        editor.putBoolean("auto_connect", false);
                    }

                    editor.putBoolean("IS_GENERAL", true);
                    editor.putString("current_profile_id", id);
                    editor.commit();
                    setResult(RESULT_OK);
                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void error(Boolean aBoolean, Exception e) {
                hideLoading();
                UUUtils.showToast(getBaseContext(), R.string.self_validate_error);
            }
        };

        // Result of checkUser: a value of 1 saves the profile and opens MainActivity, and any
        // value other than 1 or 2 hides the spinner and shows the validation error toast.
        UULicense<Integer> smslic = new UULicense<Integer>() {
            @Override
            public void success(Integer aInteger) {
                if(aInteger == 1 || aInteger == 2){
                    if(aInteger == 1){

                        hideLoading();
                        VPNProfile profile = new VPNProfile();
                        profile.setIsautopassword(false);
                        profile.setOpenchat(true);
                        profile.setName(getResources().getString(R.string.app_name));
                        profile.setType("private");
                        profile.setServer(server);
                        profile.setRealm(realmstr);
                        profile.setUsername(usernamestr);
                        profile.setPassword(passwordstr);
                        profile.setRealmType(realmType);
                        // The same new UUID becomes both the profile key and the
                        // current_profile_id preference, which ties the preference to this
                        // profile.
                        String id = UUUtils.getUUID();
                        profile.setId(id);
                        session.getVPNProfileDao().insert(profile);

                        // auto_connect follows the checkbox. commit writes synchronously, so the
                        // values are stored before MainActivity starts.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        if (autoconnect.isChecked()) {
                            editor.putBoolean("auto_connect", true);
                        } else {
                            editor.putBoolean("auto_connect", false);
                        }

                        editor.putBoolean("IS_GENERAL", true);
                        editor.putString("current_profile_id", id);
                        editor.commit();
                        // RESULT_OK lets LoginStep1Activity finish as well, in its
                        // onActivityResult.
                        setResult(RESULT_OK);
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }else{
                    hideLoading();
                    UUUtils.showToast(LoginStep2Activity.this, R.string.self_validate_error);
                }
            }

            @Override
            public void error(Integer aInteger, Exception e) {
                hideLoading();
                UUUtils.showToast(getBaseContext(), R.string.self_validate_error);
            }
        };

        // The checks run in this order and stop at the first empty field; realm and username are
        // required.
        if (UUUtils.isEmpty(realmstr)) {
            UUUtils.showToast(this, R.string.self_please_input_realm);
        } else if (UUUtils.isEmpty(usernamestr)) {
            UUUtils.showToast(this, R.string.self_please_input_username);
        } else if (UUUtils.isEmpty(passwordstr)) {
            VPNProfile profile = new VPNProfile();
            profile.setIsautopassword(true);
            profile.setOpenchat(true);
            profile.setName(getResources().getString(R.string.app_name));
            profile.setType("private");
            profile.setServer(server);
            profile.setRealm(realmstr);
            profile.setRealmType(realmType);
            profile.setUsername(usernamestr);
            String id = UUUtils.getUUID();
            profile.setId(id);
            session.getVPNProfileDao().insert(profile);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (autoconnect.isChecked()) {
                editor.putBoolean("auto_connect", true);
            } else {
                editor.putBoolean("auto_connect", false);
            }
            editor.putString("current_profile_id", id);
            editor.putBoolean("IS_GENERAL", true);
            editor.commit();
            setResult(RESULT_OK);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // A filled password is checked on the server first; the spinner shown here is hidden
            // by the smslic callbacks.
            showLoading();
            UUManager.getInstance().checkUser(smslic, new UUProfile(server, realmstr, new UUUserInfo(usernamestr, passwordstr)), this, 0);
        }
    }

    @Override
    public void todo() {
        this.login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        this.show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!popisshow){
                    RoatAnimUtils.startAnimationIn(show, degreeFrom, degreeTo);
                    popisshow = true;
                }

                // If the first fetch failed or returned nothing, a click retries it; the popup
                // below opens at once, and the fetch callback updates it when results arrive.
                if(data.isEmpty()){
                    getIntenetData();
                }

                // Picking an entry sets both the field text and realmType, so the saved auth type
                // matches the realm shown.
                window = new ListPopWindow(getBaseContext(), realm, data, new ListPopWindowInteface<ListPopWindowItemEntity>() {
                    @Override
                    public void onClick(ListPopWindowItemEntity result) {
                        realm.setText(result.getName());
                        realmType = result.getType();
                    }
                }, new ListPopWindowInteface() {
                    @Override
                    public void onClick(Object result) {
                        RoatAnimUtils.startAnimationIn(show, degreeTo, degreeFrom);
                        popisshow = false;
                    }
                });

                window.show();
            }
        });
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_login_step2);
    }

    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop);
        TextView title = (TextView)actionBar.getCustomView().findViewById(R.id.title);
        title.setText(R.string.action_login);

        // show only the custom view
        actionBar.setDisplayOptions(16);
        // setDisplayOptions replaces every display flag, so the up arrow is enabled again after
        // it.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_step2_actionbar,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The menu login action runs the same doLogin as the login button.
            case R.id.action_login:
                doLogin();
                break;
            default:
                return  super.onOptionsItemSelected(item);
        }

        return  true;
    }
}
