/*
 * Lets the user edit one stored VPN profile: initViewValue loads it by the "profile_key" intent
 * extra into the form, and either the action-bar finish item or a return from the password-change
 * screen calls save. save validates the fields and writes them back into the profile, and when a
 * password is given it checks the credentials through UUManager before updating the database. Two
 * drop-down lists help fill the form, one built from saved server records and one from realms
 * fetched from the server in getIntenetData. The shared preference flags "gm_sm2" and
 * "gm_protocol" choose between three login paths, with SM2 taking precedence, and setVPNProfile
 * hands UUManager an SM2Profile built from the current form before each realm fetch or save. A
 * successful save posts an UPDATE_PROFILE event on the default EventBus carrying the profile id
 * and closes the screen.
 */
package cn.jalterex.cloudconnect.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalterex.cloudconnect.conment.Conment;
import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.bean.EventBusAction;
import cn.jalterex.cloudconnect.bean.ListPopWindowItemEntity;
import cn.jalterex.cloudconnect.database.entity.DaoSession;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.database.entity.VPNServerRecord;
import cn.jalterex.cloudconnect.inteface.ListPopWindowInteface;
import cn.jalterex.cloudconnect.tools.RoatAnimUtils;
import cn.jalterex.cloudconnect.tools.UUUtils;
import cn.jalterex.cloudconnect.widgets.ListPopWindow;
import cn.jalterex.cloudconnect.widgets.dialog.SMSAuthDialog;
import cn.jalterex.uuspeed.bean.SM2Profile;
import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.bean.UURealm;
import cn.jalterex.uuspeed.bean.UUUserInfo;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.manager.UUManager;

import com.jalterex.ssl.cert.Certificate;
import com.jalterex.ssl.cert.CertificateOperateImp;
import com.jalterex.ssl.cert.CertificateOperateProviderHard;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditVpnProfileActivity extends BaseActivity {
    private static String TAG = EditVpnProfileActivity.class.getSimpleName();
    private DaoSession session;
    private VPNProfile profile;
    private EditText username;
    private EditText password;
    private EditText realm;
    private EditText server;
    private EditText name;
    private SwitchButton openchat;
    private TextView updatePassword;
    private ListPopWindow realmWindow;
    /**
     * True while the realm list is open, so a second click does not turn the arrow again; the
     * window's dismiss listener turns it back and clears the flag.
     */
    private boolean realmShow=false;
    private ImageButton showrealm;
    /**
     * Rotation angles for both arrow buttons: 0 to 180 when a list opens, and 180 back to 0 when
     * it closes.
     */
    private int degreeFrom=0;
    private int degreeTo=180;
    private ImageButton showserver;
    private ListPopWindow serverWindow;
    private boolean serverIsShow=false;
    private SharedPreferences sharedPreferences;
    /**
     * Auth type and flags of the chosen realm, seeded from the stored profile and replaced when a
     * realm is picked or fetched; save writes both back. realmType 2 enables the password link,
     * and bit 0x10 of realmFlags marks an SMS realm.
     */
    private int realmType;
    private int realmFlags;
    /**
     * Re-read from shared preferences on each getIntenetData or setVPNProfile call; sm2 is tested
     * first, so it wins when both are set.
     */
    boolean gm=false;
    boolean sm2=false;
    SM2Profile sm2profile;
    /**
     * Byte form of derP7B, rebuilt on each setVPNProfile call and parsed into the CA Certificate.
     */
    byte[] caCertDerBytes;
    /**
     * Raw lists of ListPopWindowItemEntity handed to the two windows; realmDatas is refilled by
     * every realm fetch, while serverDatas is built once from the stored server records.
     */
    private List realmDatas;
    private List serverDatas;
    @Override
    public void setLayout() {
        this.setContentView(R.layout.activity_edit_vpn_profile);
        // These preferences hold the gm_protocol and gm_sm2 switches read later.
        sharedPreferences =((MainApplication)getApplication()).getSharedPreferences();
    }

    @Override
    public void bindView() {
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        name = (EditText) findViewById(R.id.name);
        realm = (EditText) findViewById(R.id.realm);
        server = (EditText) findViewById(R.id.server);
        openchat = (SwitchButton) findViewById(R.id.openchat);
        showrealm = (ImageButton) findViewById(R.id.showrealm);
        showserver = (ImageButton) findViewById(R.id.showserver);
        updatePassword = (TextView) findViewById(R.id.update);
    }

    @Override
    public void initViewValue() {
        session = ((MainApplication) getApplication()).getDaoSession();
        final String profileKey = getIntent().getStringExtra("profile_key");
        // The key must name a stored profile, since every later step reads and writes this object.
        profile = session.getVPNProfileDao().load(profileKey);
        realmType = profile.getRealmType();
        realmFlags=profile.getRealmFlags();
        server.setText(profile.getServer());
        realm.setText(profile.getRealm());
        openchat.setChecked(profile.getOpenchat());
        name.setText(profile.getName());
        username.setText(profile.getUsername());
        // A profile stored as auto-password shows an empty field, which save then treats as no
        // password.
        if(!profile.getIsautopassword()){
            password.setText(profile.getPassword());
        }
        // Each stored server record becomes one entry in the server drop-down, in the order
        // loadAll returns them.
        List<VPNServerRecord> records=session.getVPNServerRecordDao().loadAll();
        serverDatas=new ArrayList<>();
        for (VPNServerRecord item:records) {
            serverDatas.add(new ListPopWindowItemEntity(item.getServer()));
        }
        // Realms are unknown until the server is asked, so this starts empty and getIntenetData
        // fills it.
        realmDatas=new ArrayList<>();
    }

    private void evelRealmType() {
        if (realmType == 2) {
            updatePassword.setTextColor(Color.parseColor("#1ebef0"));
            updatePassword.setClickable(true);
        } else {
            updatePassword.setTextColor(Color.parseColor("#eaeaea"));
            updatePassword.setClickable(false);
        }
    }

    @Override
    public void todo() {
        // Opens the password-change screen with the server from the stored profile but the
        // username and realm from the current form. An empty username only shows a toast.
        updatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UUUtils.isEmpty(username.getText().toString().trim())) {
                    Toast.makeText(getBaseContext(), R.string.self_please_input_username, Toast.LENGTH_SHORT).show();
                } else {
                    if(profile==null)
                        return;
                    Intent intent = new Intent(getBaseContext(), MotifyPasswordActivity.class);
                    Bundle data = new Bundle();
                    data.putString("server",profile.getServer());
                    data.putString("username", username.getText().toString().trim());
                    data.putString("realm", realm.getText().toString().trim());
                    intent.putExtras(data);
                    // The request code is matched in onActivityResult.
                    startActivityForResult(intent, Conment.MOTIFY_PASSWORD);
                }

            }
        });
        // Applies the realm type loaded in initViewValue to the link before any realm is picked.
        evelRealmType();
        showserver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns the arrow only on the first open; the dismiss listener below turns it back
                // and clears serverIsShow.
                if(serverIsShow==false){
                    RoatAnimUtils.startAnimationIn(showserver,degreeFrom,degreeTo);
                    serverIsShow=true;
                }
                // A new window is built on each click over the same serverDatas. Picking an entry
                // only replaces the server text and leaves the realm, its type and its flags
                // untouched.
                serverWindow=new ListPopWindow(getBaseContext(), server, serverDatas, new ListPopWindowInteface<ListPopWindowItemEntity>() {
                    @Override
                    public void onClick(ListPopWindowItemEntity result) {
                        server.setText(result.getName());
                    }
                }, new ListPopWindowInteface() {
                    @Override
                    public void onClick(Object result) {
                        RoatAnimUtils.startAnimationIn(showserver,degreeTo,degreeFrom);
                        serverIsShow=false;
                    }
                },true);
                serverWindow.show();
            }
        });
        showrealm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because the list is cleared first, the isEmpty check below always holds, so each
                // open refetches realms for the server now in the form.
                realmDatas.clear();
                // An empty server field stops here, before the arrow turns or any fetch starts.
                if(UUUtils.isEmpty(server.getText().toString())){
                    UUUtils.showToast(getBaseContext(), R.string.self_please_input_server);
                    return;
                }
                if(realmShow==false){
                    RoatAnimUtils.startAnimationIn(showrealm,degreeFrom,degreeTo);
                    realmShow=true;
                }
                if(realmDatas.isEmpty()){
                    getIntenetData();
                }
                // Picking a realm copies its name, auth type and flags into the form state, so the
                // password link and the SMS rule in save follow the new realm.
                realmWindow=new ListPopWindow(getBaseContext(), realm, realmDatas, new ListPopWindowInteface<ListPopWindowItemEntity>() {
                    @Override
                    public void onClick(ListPopWindowItemEntity result) {
                        realm.setText(result.getName());
                        realmType=result.getType();
                        realmFlags=result.getFlags();
                        Log.d(TAG,"EditVpnProfileActivity select realm flags="+realmFlags);
                        evelRealmType();
                    }
                }, new ListPopWindowInteface() {
                    @Override
                    public void onClick(Object result) {
                        RoatAnimUtils.startAnimationIn(showrealm,degreeTo,degreeFrom);
                        realmShow=false;
                    }
                });
                realmWindow.show();
            }
        });
    }

    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        title.setText(R.string.action_profile_edit);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_edit_actionbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Fetches the realm list for the server in the form and fills realmDatas. The success callback
     * replaces the list, preselects the first realm with its type and flags, then shows
     * realmWindow and hides its loading and info views. The error callback stops loading, clears
     * the realm text and shows the info view. Both callbacks use realmWindow, which the showrealm
     * handler builds right after this method returns.
     */
    private void getIntenetData(){
        gm = sharedPreferences.getBoolean("gm_protocol", false);
        sm2 = sharedPreferences.getBoolean("gm_sm2", false);
        // Refreshes the SM2Profile held by UUManager from the current form first, because the SM2
        // path below passes uuManager.getSm2Profile().
        setVPNProfile();
        UULicense<List<UURealm>> uuLicense = new UULicense<List<UURealm>>(){
            @Override
            public void success(List<UURealm> uuRealms) {
                realmDatas.clear();
                for (UURealm item:uuRealms) {
                    realmDatas.add(new ListPopWindowItemEntity(item.getValue(),item.getAuth_type(),item.getFlags()));
                }
                // An empty result leaves the realm text, its type and its flags as they were.
                if(!uuRealms.isEmpty()) {
                    realm.setText(uuRealms.get(0).getValue());
                    realmType=uuRealms.get(0).getAuth_type();
                    realmFlags=uuRealms.get(0).getFlags();
                    evelRealmType();
                }
                realmWindow.show();
                realmWindow.getLoading().stop();
                realmWindow.getInfo().setVisibility(View.GONE);
            }
            @Override
            public void error(List<UURealm> o, Exception e) {
                realmWindow.getLoading().stop();
                realm.setText("");
                realmWindow.getInfo().setVisibility(View.VISIBLE);
            }
        };
        UUManager uuManager=UUManager.getInstance();
        // The SM2 path takes its server from the stored SM2Profile; the other two paths pass the
        // trimmed server text.
        if(sm2) {
            uuManager.getRealmsWithSM2(uuLicense,uuManager.getSm2Profile());
        }else if(gm) {
            uuManager.getRealmsWithGM(uuLicense,server.getText().toString().trim());
        }else {
            uuManager.getRealms(uuLicense, server.getText().toString().trim());
        }
    }

    int[] derP7B;
    /**
     * Builds the CA Certificate from derP7B and stores a new SM2Profile in UUManager from the
     * current server and realm text. With gm_sm2 set, the profile carries a certificate operator
     * over the hardware provider; otherwise it carries the trimmed username, the password text and
     * false. An exception is caught here, and if it comes before setSM2Profile, UUManager keeps
     * its earlier profile.
     */
    private void setVPNProfile(){
        gm = sharedPreferences.getBoolean("gm_protocol", false);
        sm2 = sharedPreferences.getBoolean("gm_sm2", false);
        if(sm2){
            derP7B = new int[]{0x30, 0x82, 0x01, 0x98, 0x06, 0x09, 0x2a, 0x86, 0x48, 0x86, 0xf7,
                    0x0d, 0x01, 0x07, 0x02, 0xa0, 0x82, 0x01, 0x89, 0x30, 0x82, 0x01, 0x85,
                    0x02, 0x01, 0x01, 0x31, 0x00, 0x30, 0x0b, 0x06, 0x09, 0x2a, 0x86, 0x48,
                    0x86, 0xf7, 0x0d, 0x01, 0x07, 0x01, 0xa0, 0x82, 0x01, 0x6d, 0x30, 0x82,
                    0x01, 0x69, 0x30, 0x82, 0x01, 0x10, 0xa0, 0x03, 0x02, 0x01, 0x02, 0x02,
                    0x02, 0x00, 0xff, 0x30, 0x0a, 0x06, 0x08, 0x2a, 0x81, 0x1c, 0xcf, 0x55,
                    0x01, 0x83, 0x75, 0x30, 0x0d, 0x31, 0x0b, 0x30, 0x09, 0x06, 0x03, 0x55,
                    0x04, 0x03, 0x0c, 0x02, 0x43, 0x41, 0x30, 0x1e, 0x17, 0x0d, 0x31, 0x37,
                    0x30, 0x36, 0x32, 0x30, 0x30, 0x36, 0x32, 0x35, 0x32, 0x33, 0x5a, 0x17,
                    0x0d, 0x32, 0x30, 0x30, 0x34, 0x30, 0x39, 0x30, 0x36, 0x32, 0x35, 0x32,
                    0x33, 0x5a, 0x30, 0x0d, 0x31, 0x0b, 0x30, 0x09, 0x06, 0x03, 0x55, 0x04,
                    0x03, 0x0c, 0x02, 0x43, 0x41, 0x30, 0x59, 0x30, 0x13, 0x06, 0x07, 0x2a,
                    0x86, 0x48, 0xce, 0x3d, 0x02, 0x01, 0x06, 0x08, 0x2a, 0x81, 0x1c, 0xcf,
                    0x55, 0x01, 0x82, 0x2d, 0x03, 0x42, 0x00, 0x04, 0xf8, 0x03, 0x23, 0xdf,
                    0xb0, 0x8c, 0x7d, 0x2c, 0xbc, 0x31, 0xf5, 0xa4, 0x1a, 0xf9, 0x33, 0x6f,
                    0x58, 0xf6, 0x17, 0xa7, 0x0e, 0x4d, 0x6f, 0x58, 0x0e, 0xa8, 0x5c, 0x0d,
                    0xed, 0xc9, 0xf1, 0x7d, 0x32, 0x1c, 0xe9, 0xe2, 0x4d, 0xe9, 0x3a, 0x87,
                    0x1d, 0xe5, 0x02, 0x9b, 0x25, 0xfa, 0xfd, 0xad, 0xae, 0xbc, 0x23, 0x99,
                    0x73, 0x4d, 0x58, 0x21, 0x48, 0x3f, 0x00, 0x73, 0x46, 0xc0, 0x13, 0x94,
                    0xa3, 0x60, 0x30, 0x5e, 0x30, 0x0f, 0x06, 0x03, 0x55, 0x1d, 0x13, 0x01,
                    0x01, 0xff, 0x04, 0x05, 0x30, 0x03, 0x01, 0x01, 0xff, 0x30, 0x1d, 0x06,
                    0x03, 0x55, 0x1d, 0x0e, 0x04, 0x16, 0x04, 0x14, 0x1f, 0x62, 0x5d, 0xe3,
                    0xfb, 0x45, 0x0c, 0x70, 0xf0, 0xff, 0x71, 0x13, 0x90, 0x3e, 0x04, 0x75,
                    0x06, 0x19, 0xd2, 0xe3, 0x30, 0x1f, 0x06, 0x03, 0x55, 0x1d, 0x23, 0x04,
                    0x18, 0x30, 0x16, 0x80, 0x14, 0x1f, 0x62, 0x5d, 0xe3, 0xfb, 0x45, 0x0c,
                    0x70, 0xf0, 0xff, 0x71, 0x13, 0x90, 0x3e, 0x04, 0x75, 0x06, 0x19, 0xd2,
                    0xe3, 0x30, 0x0b, 0x06, 0x03, 0x55, 0x1d, 0x0f, 0x04, 0x04, 0x03, 0x02,
                    0x01, 0xfe, 0x30, 0x0a, 0x06, 0x08, 0x2a, 0x81, 0x1c, 0xcf, 0x55, 0x01,
                    0x83, 0x75, 0x03, 0x47, 0x00, 0x30, 0x44, 0x02, 0x20, 0x0e, 0xe4, 0x59,
                    0xf7, 0xb2, 0xa1, 0x66, 0x26, 0xee, 0x4f, 0x9f, 0xef, 0x9b, 0x55, 0x57,
                    0x58, 0x22, 0xc9, 0xe9, 0xfa, 0xf8, 0x8d, 0xf6, 0x8f, 0x25, 0xa8, 0x17,
                    0xc2, 0x28, 0x19, 0xb4, 0x8e, 0x02, 0x20, 0x2e, 0xd7, 0xcf, 0xb0, 0xd1,
                    0xc9, 0x19, 0xca, 0x87, 0x3c, 0x3d, 0xa1, 0x9d, 0x06, 0x68, 0xaa, 0xae,
                    0x63, 0x92, 0x24, 0x76, 0xb3, 0xa6, 0xa5, 0x90, 0xaa, 0xd5, 0x44, 0xc1,
                    0x83, 0xca, 0xe4, 0x31, 0x00};
            try {
                caCertDerBytes = new byte[derP7B.length];
                for (int j = 0; j < derP7B.length; j++) {
                    // The table holds values from 0 to 255 as ints, and the narrowing cast keeps
                    // the low byte, so 0x82 becomes -126 while 0x30 stays 48.
                    caCertDerBytes[j] = (byte) derP7B[j];
                }
                Certificate ca = new Certificate(caCertDerBytes);
                // The hardware provider is prepared in a fixed order (package name, instance, user
                // name, PIN) before CertificateOperateImp wraps it.
                CertificateOperateProviderHard.INSTANCE.initPackageName(this.getPackageName());
                CertificateOperateProviderHard.INSTANCE.initInstance();
                CertificateOperateProviderHard.INSTANCE.getUserName();
                CertificateOperateProviderHard.INSTANCE.verifyPin("PIN_PLACEHOLDER");
                CertificateOperateImp certificateOperate = new CertificateOperateImp(CertificateOperateProviderHard.INSTANCE);
                // Only the server text is trimmed here; the realm text is passed as typed.
                sm2profile = new SM2Profile(String.valueOf(server.getText()).trim(), String.valueOf(realm.getText()), ca, certificateOperate);
                UUManager.getInstance().setSM2Profile(sm2profile);
            }catch ( Exception e) {
                e.printStackTrace();
            }
        }else{
            derP7B = new int[]{0x30, 0x82, 0x01, 0x98, 0x06, 0x09, 0x2a, 0x86, 0x48, 0x86, 0xf7,
                    0x0d, 0x01, 0x07, 0x02, 0xa0, 0x82, 0x01, 0x89, 0x30, 0x82, 0x01, 0x85,
                    0x02, 0x01, 0x01, 0x31, 0x00, 0x30, 0x0b, 0x06, 0x09, 0x2a, 0x86, 0x48,
                    0x86, 0xf7, 0x0d, 0x01, 0x07, 0x01, 0xa0, 0x82, 0x01, 0x6d, 0x30, 0x82,
                    0x01, 0x69, 0x30, 0x82, 0x01, 0x10, 0xa0, 0x03, 0x02, 0x01, 0x02, 0x02,
                    0x02, 0x00, 0xff, 0x30, 0x0a, 0x06, 0x08, 0x2a, 0x81, 0x1c, 0xcf, 0x55,
                    0x01, 0x83, 0x75, 0x30, 0x0d, 0x31, 0x0b, 0x30, 0x09, 0x06, 0x03, 0x55,
                    0x04, 0x03, 0x0c, 0x02, 0x43, 0x41, 0x30, 0x1e, 0x17, 0x0d, 0x31, 0x37,
                    0x30, 0x36, 0x32, 0x30, 0x30, 0x36, 0x32, 0x35, 0x32, 0x33, 0x5a, 0x17,
                    0x0d, 0x32, 0x30, 0x30, 0x34, 0x30, 0x39, 0x30, 0x36, 0x32, 0x35, 0x32,
                    0x33, 0x5a, 0x30, 0x0d, 0x31, 0x0b, 0x30, 0x09, 0x06, 0x03, 0x55, 0x04,
                    0x03, 0x0c, 0x02, 0x43, 0x41, 0x30, 0x59, 0x30, 0x13, 0x06, 0x07, 0x2a,
                    0x86, 0x48, 0xce, 0x3d, 0x02, 0x01, 0x06, 0x08, 0x2a, 0x81, 0x1c, 0xcf,
                    0x55, 0x01, 0x82, 0x2d, 0x03, 0x42, 0x00, 0x04, 0xf8, 0x03, 0x23, 0xdf,
                    0xb0, 0x8c, 0x7d, 0x2c, 0xbc, 0x31, 0xf5, 0xa4, 0x1a, 0xf9, 0x33, 0x6f,
                    0x58, 0xf6, 0x17, 0xa7, 0x0e, 0x4d, 0x6f, 0x58, 0x0e, 0xa8, 0x5c, 0x0d,
                    0xed, 0xc9, 0xf1, 0x7d, 0x32, 0x1c, 0xe9, 0xe2, 0x4d, 0xe9, 0x3a, 0x87,
                    0x1d, 0xe5, 0x02, 0x9b, 0x25, 0xfa, 0xfd, 0xad, 0xae, 0xbc, 0x23, 0x99,
                    0x73, 0x4d, 0x58, 0x21, 0x48, 0x3f, 0x00, 0x73, 0x46, 0xc0, 0x13, 0x94,
                    0xa3, 0x60, 0x30, 0x5e, 0x30, 0x0f, 0x06, 0x03, 0x55, 0x1d, 0x13, 0x01,
                    0x01, 0xff, 0x04, 0x05, 0x30, 0x03, 0x01, 0x01, 0xff, 0x30, 0x1d, 0x06,
                    0x03, 0x55, 0x1d, 0x0e, 0x04, 0x16, 0x04, 0x14, 0x1f, 0x62, 0x5d, 0xe3,
                    0xfb, 0x45, 0x0c, 0x70, 0xf0, 0xff, 0x71, 0x13, 0x90, 0x3e, 0x04, 0x75,
                    0x06, 0x19, 0xd2, 0xe3, 0x30, 0x1f, 0x06, 0x03, 0x55, 0x1d, 0x23, 0x04,
                    0x18, 0x30, 0x16, 0x80, 0x14, 0x1f, 0x62, 0x5d, 0xe3, 0xfb, 0x45, 0x0c,
                    0x70, 0xf0, 0xff, 0x71, 0x13, 0x90, 0x3e, 0x04, 0x75, 0x06, 0x19, 0xd2,
                    0xe3, 0x30, 0x0b, 0x06, 0x03, 0x55, 0x1d, 0x0f, 0x04, 0x04, 0x03, 0x02,
                    0x01, 0xfe, 0x30, 0x0a, 0x06, 0x08, 0x2a, 0x81, 0x1c, 0xcf, 0x55, 0x01,
                    0x83, 0x75, 0x03, 0x47, 0x00, 0x30, 0x44, 0x02, 0x20, 0x0e, 0xe4, 0x59,
                    0xf7, 0xb2, 0xa1, 0x66, 0x26, 0xee, 0x4f, 0x9f, 0xef, 0x9b, 0x55, 0x57,
                    0x58, 0x22, 0xc9, 0xe9, 0xfa, 0xf8, 0x8d, 0xf6, 0x8f, 0x25, 0xa8, 0x17,
                    0xc2, 0x28, 0x19, 0xb4, 0x8e, 0x02, 0x20, 0x2e, 0xd7, 0xcf, 0xb0, 0xd1,
                    0xc9, 0x19, 0xca, 0x87, 0x3c, 0x3d, 0xa1, 0x9d, 0x06, 0x68, 0xaa, 0xae,
                    0x63, 0x92, 0x24, 0x76, 0xb3, 0xa6, 0xa5, 0x90, 0xaa, 0xd5, 0x44, 0xc1,
                    0x83, 0xca, 0xe4, 0x31, 0x00};
            try {
                caCertDerBytes = new byte[derP7B.length];
                for (int j = 0; j < derP7B.length; j++) {
                    caCertDerBytes[j] = (byte) derP7B[j];
                }
                // Same int-to-byte conversion as in the SM2 branch.
                Certificate ca = new Certificate(caCertDerBytes);
                // The username is trimmed, but the password text goes in as typed; save trims it
                // separately before storing it.
                sm2profile = new SM2Profile(String.valueOf(server.getText()).trim(), String.valueOf(realm.getText()), String.valueOf(username.getText()).trim(), String.valueOf(password.getText()), ca, false);
                UUManager.getInstance().setSM2Profile(sm2profile);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Validates the form and stores it into profile. Checks run in the order server, realm,
     * username, and the first empty one shows its toast and stops. An empty name falls back to the
     * app name, and a blank password becomes null. With a password, the row is written only from
     * checkLicense's success with true; without one, the profile is saved as auto-password unless
     * the realm demands SMS.
     */
    private void save(){
        Log.d(TAG,"save ");
        // This runs before validation, so UUManager gets a fresh SM2Profile even when a field
        // check then fails.
        setVPNProfile();
        if (UUUtils.isEmpty(server.getText().toString().trim())) {
            UUUtils.showToast(getBaseContext(),R.string.self_please_input_server);
        } else if (UUUtils.isEmpty(realm.getText().toString().trim())) {
            UUUtils.showToast(getBaseContext(),R.string.self_please_input_realm);
        } else if (UUUtils.isEmpty(username.getText().toString().trim())) {
            UUUtils.showToast(getBaseContext(),R.string.self_please_input_username);
        } else {
            String profileName = getResources().getString(R.string.app_name);
            if (!UUUtils.isEmpty(name.getText().toString().trim())) {
                profileName = name.getText().toString().trim();
            }
            final String strServer = server.getText().toString().trim();
            final String strRealm = realm.getText().toString().trim();
            final String strUsername = username.getText().toString().trim();
            boolean isOpenChat = openchat.isChecked();
            String strPassword = null;
            // Whitespace-only input counts as no password: for example, "  " leaves strPassword
            // null and takes the auto-password branch.
            if (!UUUtils.isEmpty(password.getText().toString().trim())) {
                strPassword = password.getText().toString().trim();
            }
            final String passwordStr = strPassword;
            // These setters change the loaded object before any verification; the DAO is written
            // only on a successful path below.
            profile.setName(profileName);
            profile.setServer(strServer);
            profile.setRealm(strRealm);
            profile.setUsername(strUsername);
            profile.setOpenchat(isOpenChat);
            profile.setRealmType(realmType);
            profile.setRealmFlags(realmFlags);
            if (strPassword != null) {
                showLoading();
                final String finalStrPassword = strPassword;
                // The final step of every password path. On true it stores the password, clears
                // the auto-password flag, updates the row, records the server if it is new, posts
                // the event and closes. On false it keeps the screen open with a validation toast.
                UULicense<Boolean> checkLicense = new UULicense<Boolean>(){
                    @Override
                    public void success(Boolean aBoolean) {
                        hideLoading();
                        if(aBoolean){
                            Log.d(TAG, "checkUser success: ");
                            profile.setPassword(finalStrPassword);
                            profile.setIsautopassword(false);
                            session.getVPNProfileDao().update(profile);
                            // Server records are looked up by server text, so an existing server
                            // is not inserted twice.
                            if(session.getVPNServerRecordDao().load(strServer)==null){
                                VPNServerRecord vpnServerRecord=new VPNServerRecord(strServer);
                                session.getVPNServerRecordDao().insert(vpnServerRecord);
                            }
                            Log.d(TAG,"EventBus post UPDATE_PROFILE");
                            EventBus.getDefault().post(new EventBusAction(EventBusAction.UPDATE_PROFILE,profile.getId()));
                            finish();
                        }else{
                            UUUtils.showToast(getBaseContext(),R.string.self_validate_error);
                        }
                    }
                    @Override
                    public void error(Boolean o, Exception e) {
                        hideLoading();
                        // A cancelled SMS step shows its own notice; any other failure shows the
                        // generic validation error toast.
                        if(e.toString().contains("sms cancel")){
                            UUUtils.showToast(getBaseContext(),"短信认证已取消");
                        } else {
                            UUUtils.showToast(getBaseContext(),R.string.self_validate_error);
                        }
                    }
                };
                // Handed to the SMS dialog for resend requests. A result of 1 reports success and
                // leaves loading shown; any other value, or an error, hides it.
                UULicense<Integer> resendLicense = new UULicense<Integer>() {
                    @Override
                    public void success(Integer aInteger) {
                        if (aInteger == 1) {
                            UUUtils.showToast(getBaseContext(), "重发成功");
                        } else {
                            UUUtils.showToast(getBaseContext(), "重发失败，请稍后再试");
                            hideLoading();
                        }
                    }
                    @Override
                    public void error(Integer aInteger, Exception e) {
                        hideLoading();
                        UUUtils.showToast(getBaseContext(),R.string.self_validate_error);
                    }
                };
                // Used only on the plain path. A result of 1 passes the first check, then SMS
                // realms open the dialog and all other realms go straight to
                // checkLicense.success(true); any other result ends with a validation toast.
                final UULicense<Integer> smsLicense=new UULicense<Integer>() {
                    @Override
                    public void success(Integer aInteger) {
                        if(aInteger==1) {
                            // flag 0x10: the realm requires SMS authentication
                            if ((realmFlags & 0x10) == 16) {
                                // The dialog receives resendLicense and checkLicense, so its
                                // outcome reaches the same storing and error handling as the other
                                // paths.
                                Dialog dialog = SMSAuthDialog.newInstance(EditVpnProfileActivity.this, resendLicense, checkLicense, new UUProfile(strServer, strRealm, new UUUserInfo(strUsername, passwordStr)), realmFlags);
                                dialog.show();
                                Window dialogWindow = dialog.getWindow();
                                WindowManager m = getWindowManager();
                                Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
                                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                                // For example, a display 1080 pixels wide gives a dialog 864
                                // pixels wide.
                                p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
                                dialogWindow.setAttributes(p);  //设置生效
                            }else {
                                // Calling success directly reuses the single storing routine with
                                // no SMS step.
                                checkLicense.success(true);
                            }
                        }else{
                            hideLoading();
                            UUUtils.showToast(EditVpnProfileActivity.this,R.string.self_validate_error);
                        }
                    }
                    @Override
                    public void error(Integer o, Exception e) {
                        hideLoading();
                        UUUtils.showToast(getBaseContext(),R.string.self_validate_error);
                    }
                };
                // The SM2 and GM checks report straight to checkLicense and skip the SMS step,
                // while the plain check sends the typed credentials and realm flags to smsLicense.
                if(sm2) {
                    UUManager.getInstance().checkUserWithSM2(checkLicense,this);
                }else if(gm) {
                    UUManager.getInstance().checkUserWithGM(checkLicense,getBaseContext());
                }else{
                    UUManager.getInstance().checkUser(smsLicense, new UUProfile(strServer, strRealm, new UUUserInfo(strUsername, strPassword)), getBaseContext(), realmFlags);
                }
            } else {
                Log.e(TAG,"password null");
                // For flags 0x12, the expression 0x12 & 0x10 gives 16, so an empty password is
                // refused; for 0x02 it gives 0, and the profile is saved.
                if(((realmFlags & 0x10)==16)){
                    UUUtils.showToast(getBaseContext(),"当前安全域不允许密码为空");
                }else {
                    //保存
                    profile.setIsautopassword(true);
                    // A null password with isautopassword true is the state that initViewValue
                    // reads as no saved password.
                    profile.setPassword(null);
                    session.getVPNProfileDao().update(profile);
                    if(session.getVPNServerRecordDao().load(strServer)==null){
                        VPNServerRecord vpnServerRecord=new VPNServerRecord(strServer);
                        session.getVPNServerRecordDao().insert(vpnServerRecord);
                    }
                    // Same event and closing as the verified path, reached without any credential
                    // check.
                    EventBus.getDefault().post(new EventBusAction(EventBusAction.UPDATE_PROFILE,profile.getId()));
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Only the finish item is handled here; every other item, including home-up, goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_finish:
                save();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==Conment.MOTIFY_PASSWORD&&resultCode==RESULT_OK){
            // For an auto-password profile the returned password is not put in the field, so save
            // sees whatever the field already holds.
            if(!profile.getIsautopassword()) {
                String passwordStr = data.getStringExtra("password");
                password.setText(passwordStr);
            }
            // Saves right away, so the new password goes through the same verification as a manual
            // save.
            save();
        }
    }

}
