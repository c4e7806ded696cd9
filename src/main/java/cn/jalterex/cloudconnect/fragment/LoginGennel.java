/*
 * Builds the general-mode VPN login form: a server field with a drop-down of server addresses
 * saved in the local database, a realm field whose drop-down is filled from the server, and
 * username and password fields. Each realm fetch and login first reads the "gm_sm2" and
 * "gm_protocol" preferences and registers an SM2Profile through setVPNProfile, then sends the
 * request down the SM2, GM or plain path of UUManager. A login that passes writes a VPNProfile row
 * and reports it through the caller's CallbackInteface; every failing path calls error(null)
 * instead. realmType and realmFlags carry the selected realm's values from the realm list into
 * doLogin and its callbacks.
 */
package cn.jalterex.cloudconnect.fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.bean.ListPopWindowItemEntity;
import cn.jalterex.cloudconnect.database.entity.DaoSession;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.database.entity.VPNServerRecord;
import cn.jalterex.cloudconnect.inteface.CallbackInteface;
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
import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用模式
 */

public class LoginGennel extends Fragment {


    /**
     * Log tag; holds the simple class name, "LoginGennel".
     */
    private static String TAG=LoginGennel.class.getSimpleName();


    private EditText server;
    private ImageButton showServices;
    /**
     * Server addresses from the database, loaded once in initView, so rows added later appear only
     * when the view is rebuilt.
     */
    private List<ListPopWindowItemEntity> data;
    private ListPopWindow window;
    /**
     * Start and end angles for rotating the drop-down arrows; opening rotates 0 to 180 and the
     * dismiss callback rotates 180 back to 0.
     */
    private int degreeFrom = 0; //0->180
    private int degreeTo = 180;
    /**
     * True while the server list is open; it stops a second click from turning the arrow again
     * before the list is dismissed.
     */
    private boolean popisshow = false;

    private EditText realm;
    private ImageButton realmShow;
    private List<ListPopWindowItemEntity> realmData;
    private ListPopWindow realmWindow;
    private boolean realmPopisshow = false;
    /**
     * Auth type of the chosen realm; it is set when the user picks a realm or from the first realm
     * the server returns, and stored in the saved VPNProfile.
     */
    private int realmType = 0; //Auth_type
    /**
     * Flag bits of the chosen realm; bit 0x10 decides both the empty-password branch and the SMS
     * step in doLogin.
     */
    private int realmFlags = 0; //Flags

    private EditText username;
    private EditText password;

    //安全相关成员变量
    private SharedPreferences sharedPreferences;
    /**
     * Byte copy of derP7B that is handed to the Certificate constructor in setVPNProfile.
     */
    byte[] caCertDerBytes;   //CA证书
    int[] derP7B;
    /**
     * Last SM2Profile built by setVPNProfile; the SM2 realm request passes it to UUManager.
     */
    SM2Profile profile;
    /**
     * Rebuilt by each doLogin call and passed to the SMS dialog and to checkUser.
     */
    public UUProfile uuprofile;

    //数据库表对象
    DaoSession session;

    /**
     * Copies of the preferences, refreshed on every setVPNProfile call.
     */
    boolean GM = false; //国密
    boolean SM2 = false;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public LoginGennel() {

    }


    /**
     * Reads the preferences before initView so the click handlers and setUserVisibleHint can use
     * them once the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_gennel, container, false);
        sharedPreferences = ((MainApplication) getActivity().getApplication()).getSharedPreferences();
        initView(view);
        return view;
    }

    /**
     * Binds the form views, loads the saved server list and wires both drop-down buttons. It must
     * run before doLogin, hidePartOfUIForSM2 or the realm fetch, because they all dereference
     * these fields.
     */
    private void initView(View view) {
        server = (EditText) view.findViewById(R.id.server);
        showServices = (ImageButton) view.findViewById(R.id.show);
        MainApplication mainApplication = (MainApplication) getActivity().getApplication();
        session = mainApplication.getDaoSession();
        // loadAll reads every VPNServerRecord once; only each record's server string is kept for
        // the list.
        List<VPNServerRecord> vpnServerRecords = session.getVPNServerRecordDao().loadAll();
        data = new ArrayList<ListPopWindowItemEntity>();
        for (VPNServerRecord v : vpnServerRecords) {
            data.add(new ListPopWindowItemEntity(v.getServer()));
        }

        realm = (EditText) view.findViewById(R.id.realm);
        realmShow = (ImageButton) view.findViewById(R.id.showrealm);
        realmData = new ArrayList<ListPopWindowItemEntity>();

        username = (EditText) view.findViewById(R.id.username);
        password = (EditText) view.findViewById(R.id.password);

        // Builds a new ListPopWindow on each click. The first listener copies the picked name into
        // the server field, and the second runs when the list closes and turns the arrow back.
        showServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotates only when not already open, so repeated clicks never leave the arrow at
                // 360 degrees.
                if (!popisshow) {
                    RoatAnimUtils.startAnimationIn(showServices, degreeFrom, degreeTo);
                    popisshow = true;
                }


                window = new ListPopWindow(getContext(), server, data, new ListPopWindowInteface<ListPopWindowItemEntity>() {
                    @Override
                    public void onClick(ListPopWindowItemEntity item) {
                        server.setText(item.getName());
                    }
                }, new ListPopWindowInteface() {
                    @Override
                    public void onClick(Object obj) {
                        RoatAnimUtils.startAnimationIn(showServices, degreeTo, degreeFrom);
                        popisshow = false;
                    }
                },true);
                window.show();
            }
        });

        // Refreshes the realm list on every click: it needs a server address, starts a fetch and
        // opens the popup while the fetch runs.
        realmShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String serverUrl = server.getText().toString().trim();

                // Old realms are dropped first so that no entries from a different server remain
                // in the list.
                realmData.clear();
                // An empty or blank server address stops here with a toast, before the arrow turns
                // or any request is sent.
                if (UUUtils.isEmpty(serverUrl)) {

                    UUUtils.showToast(getContext(), R.string.self_please_input_server);
                    return;
                }

                if (!realmPopisshow) {
                    RoatAnimUtils.startAnimationIn(realmShow, degreeFrom, degreeTo);
                    realmPopisshow = true;
                }

                //数据获取放到PopWindow内
                if (realmData.isEmpty()) {

                    // The list was just cleared, so this fetch runs on every click that reaches
                    // here.
                    getIntenetData(serverUrl);
                }

                // Picking a realm also copies its type and flags, so a manual choice replaces the
                // defaults taken from the first fetched realm.
                realmWindow = new ListPopWindow(getContext(), realm, realmData,
                        new ListPopWindowInteface<ListPopWindowItemEntity>() {
                            @Override
                            public void onClick(ListPopWindowItemEntity item) {
                                realm.setText(item.getName());
                                realmType = item.getType();
                                realmFlags = item.getFlags();
                                Log.d(TAG, "LoginGennel select realm flags=" + realmFlags);
                            }
                        }, new ListPopWindowInteface() {
                    @Override
                    public void onClick(Object obj) {
                        RoatAnimUtils.startAnimationIn(realmShow, degreeTo, degreeFrom);
                        realmPopisshow = false;
                    }
                });
                realmWindow.show();
            }
        });

    }

    /**
     * Reads the preferences and registers an SM2Profile with UUManager. With "gm_sm2" on, it uses
     * a hardware certificate provider and no password; otherwise it passes the typed password and
     * false. If any step throws, nothing new is registered and profile keeps its earlier value,
     * which is null before the first success.
     */
    private void setVPNProfile() {

        //从选项中读取

        GM = sharedPreferences.getBoolean("gm_protocol", false);
        SM2 = sharedPreferences.getBoolean("gm_sm2", false);


        // Both branches turn the same-style int table into bytes and build a Certificate from it.
        // They differ only in how the user is authenticated.
        if(SM2) {

            //****************SM2安全策略****************
            derP7B = new int[] {
                    0x30, 0x82, 0x01, 0x98, 0x06, 0x09, 0x2a, 0x86, 0x48,
                    0x86, 0xf7, 0x0d, 0x01, 0x07, 0x02, 0xa0, 0x82, 0x01, 0x89, 0x30, 0x82, 0x01,
                    0x85, 0x02, 0x01, 0x01, 0x31, 0x00, 0x30, 0x0b, 0x06, 0x09, 0x2a, 0x86, 0x48,
                    0x86, 0xf7, 0x0d, 0x01, 0x07, 0x01, 0xa0, 0x82, 0x01, 0x6d, 0x30, 0x82, 0x01,
                    0x69, 0x30, 0x82, 0x01, 0x10, 0xa0, 0x03, 0x02, 0x01, 0x02, 0x02, 0x02, 0x00,
                    0xff, 0x30, 0x0a, 0x06, 0x08, 0x2a, 0x81, 0x1c, 0xcf, 0x55, 0x01, 0x83, 0x75,
                    0x30, 0x0d, 0x31, 0x0b, 0x30, 0x09, 0x06, 0x03, 0x55, 0x04, 0x03, 0x0c, 0x02,
                    0x43, 0x41, 0x30, 0x1e, 0x17, 0x0d, 0x31, 0x37, 0x30, 0x36, 0x32, 0x30, 0x30,
                    0x36, 0x32, 0x35, 0x32, 0x33, 0x5a, 0x17, 0x0d, 0x32, 0x30, 0x30, 0x34, 0x30,
                    0x39, 0x30, 0x36, 0x32, 0x35, 0x32, 0x33, 0x5a, 0x30, 0x0d, 0x31, 0x0b, 0x30,
                    0x09, 0x06, 0x03, 0x55, 0x04, 0x03, 0x0c, 0x02, 0x43, 0x41, 0x30, 0x59, 0x30,
                    0x13, 0x06, 0x07, 0x2a, 0x86, 0x48, 0xce, 0x3d, 0x02, 0x01, 0x06, 0x08, 0x2a,
                    0x81, 0x1c, 0xcf, 0x55, 0x01, 0x82, 0x2d, 0x03, 0x42, 0x00, 0x04, 0xf8, 0x03,
                    0x23, 0xdf, 0xb0, 0x8c, 0x7d, 0x2c, 0xbc, 0x31, 0xf5, 0xa4, 0x1a, 0xf9, 0x33,
                    0x6f, 0x58, 0xf6, 0x17, 0xa7, 0x0e, 0x4d, 0x6f, 0x58, 0x0e, 0xa8, 0x5c, 0x0d,
                    0xed, 0xc9, 0xf1, 0x7d, 0x32, 0x1c, 0xe9, 0xe2, 0x4d, 0xe9, 0x3a, 0x87, 0x1d,
                    0xe5, 0x02, 0x9b, 0x25, 0xfa, 0xfd, 0xad, 0xae, 0xbc, 0x23, 0x99, 0x73, 0x4d,
                    0x58, 0x21, 0x48, 0x3f, 0x00, 0x73, 0x46, 0xc0, 0x13, 0x94, 0xa3, 0x60, 0x30,
                    0x5e, 0x30, 0x0f, 0x06, 0x03, 0x55, 0x1d, 0x13, 0x01, 0x01, 0xff, 0x04, 0x05,
                    0x30, 0x03, 0x01, 0x01, 0xff, 0x30, 0x1d, 0x06, 0x03, 0x55, 0x1d, 0x0e, 0x04,
                    0x16, 0x04, 0x14, 0x1f, 0x62, 0x5d, 0xe3, 0xfb, 0x45, 0x0c, 0x70, 0xf0, 0xff,
                    0x71, 0x13, 0x90, 0x3e, 0x04, 0x75, 0x06, 0x19, 0xd2, 0xe3, 0x30, 0x1f, 0x06,
                    0x03, 0x55, 0x1d, 0x23, 0x04, 0x18, 0x30, 0x16, 0x80, 0x14, 0x1f, 0x62, 0x5d,
                    0xe3, 0xfb, 0x45, 0x0c, 0x70, 0xf0, 0xff, 0x71, 0x13, 0x90, 0x3e, 0x04, 0x75,
                    0x06, 0x19, 0xd2, 0xe3, 0x30, 0x0b, 0x06, 0x03, 0x55, 0x1d, 0x0f, 0x04, 0x04,
                    0x03, 0x02, 0x01, 0xfe, 0x30, 0x0a, 0x06, 0x08, 0x2a, 0x81, 0x1c, 0xcf, 0x55,
                    0x01, 0x83, 0x75, 0x03, 0x47, 0x00, 0x30, 0x44, 0x02, 0x20, 0x0e, 0xe4, 0x59,
                    0xf7, 0xb2, 0xa1, 0x66, 0x26, 0xee, 0x4f, 0x9f, 0xef, 0x9b, 0x55, 0x57, 0x58,
                    0x22, 0xc9, 0xe9, 0xfa, 0xf8, 0x8d, 0xf6, 0x8f, 0x25, 0xa8, 0x17, 0xc2, 0x28,
                    0x19, 0xb4, 0x8e, 0x02, 0x20, 0x2e, 0xd7, 0xcf, 0xb0, 0xd1, 0xc9, 0x19, 0xca,
                    0x87, 0x3c, 0x3d, 0xa1, 0x9d, 0x06, 0x68, 0xaa, 0xae, 0x63, 0x92, 0x24, 0x76,
                    0xb3, 0xa6, 0xa5, 0x90, 0xaa, 0xd5, 0x44, 0xc1, 0x83, 0xca, 0xe4, 0x31, 0x00
            };
            try {

                // The table is held as ints so it can be written as unsigned hex; the cast keeps
                // the low eight bits, so 0x82 becomes -126 and 0xff becomes -1.
                caCertDerBytes =  new byte[derP7B.length];

                for(int i=0;i<derP7B.length;i++) {
                    caCertDerBytes[i] = (byte)derP7B[i];
                }

                // Construction comes before the device setup, so a parse failure skips all of the
                // hardware calls.
                Certificate caCert = new Certificate(caCertDerBytes);

                /****************密码设备基础信息设置****************/
                CertificateOperateProviderHard.INSTANCE.initPackageName(ApplicationDelegate.getPackageName());
                // The provider is set up in this order: package name, then instance, then user
                // name, then PIN check, and only after that is it wrapped in
                // CertificateOperateImp.
                CertificateOperateProviderHard.INSTANCE.initInstance();
                CertificateOperateProviderHard.INSTANCE.getUserName();
                CertificateOperateProviderHard.INSTANCE.verifyPin("YOUR_DEVICE_PIN");

                // This operator object is the credential source of the SM2 profile, which takes no
                // password.
                CertificateOperateImp certificateOperateImp = new CertificateOperateImp(CertificateOperateProviderHard.INSTANCE);

                /****************SDK登录所需SM2Profile信息初始化****************/
                profile = new SM2Profile(String.valueOf(server.getText()).trim(), String.valueOf(realm.getText()),
                        String.valueOf(username.getText()).trim(),caCert, certificateOperateImp);
                // The profile is registered before getRealmsWithSM2 or checkUserWithSM2 are
                // called, which is why both callers invoke this method first.
                UUManager.getInstance().setSM2Profile(profile);

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        else{
            // Used when "gm_sm2" is off, which covers both the GM and plain modes.
            derP7B = new int[] {
                    0x30, 0x82, 0x01, 0x98, 0x06, 0x09, 0x2a, 0x86, 0x48,
                    0x86, 0xf7, 0x0d, 0x01, 0x07, 0x02, 0xa0, 0x82, 0x01, 0x89, 0x30, 0x82, 0x01,
                    0x85, 0x02, 0x01, 0x01, 0x31, 0x00, 0x30, 0x0b, 0x06, 0x09, 0x2a, 0x86, 0x48,
                    0x86, 0xf7, 0x0d, 0x01, 0x07, 0x01, 0xa0, 0x82, 0x01, 0x6d, 0x30, 0x82, 0x01,
                    0x69, 0x30, 0x82, 0x01, 0x10, 0xa0, 0x03, 0x02, 0x01, 0x02, 0x02, 0x02, 0x00,
                    0xff, 0x30, 0x0a, 0x06, 0x08, 0x2a, 0x81, 0x1c, 0xcf, 0x55, 0x01, 0x83, 0x75,
                    0x30, 0x0d, 0x31, 0x0b, 0x30, 0x09, 0x06, 0x03, 0x55, 0x04, 0x03, 0x0c, 0x02,
                    0x43, 0x41, 0x30, 0x1e, 0x17, 0x0d, 0x31, 0x37, 0x30, 0x36, 0x32, 0x30, 0x30,
                    0x36, 0x32, 0x35, 0x32, 0x33, 0x5a, 0x17, 0x0d, 0x32, 0x30, 0x30, 0x34, 0x30,
                    0x39, 0x30, 0x36, 0x32, 0x35, 0x32, 0x33, 0x5a, 0x30, 0x0d, 0x31, 0x0b, 0x30,
                    0x09, 0x06, 0x03, 0x55, 0x04, 0x03, 0x0c, 0x02, 0x43, 0x41, 0x30, 0x59, 0x30,
                    0x13, 0x06, 0x07, 0x2a, 0x86, 0x48, 0xce, 0x3d, 0x02, 0x01, 0x06, 0x08, 0x2a,
                    0x81, 0x1c, 0xcf, 0x55, 0x01, 0x82, 0x2d, 0x03, 0x42, 0x00, 0x04, 0xf8, 0x03,
                    0x23, 0xdf, 0xb0, 0x8c, 0x7d, 0x2c, 0xbc, 0x31, 0xf5, 0xa4, 0x1a, 0xf9, 0x33,
                    0x6f, 0x58, 0xf6, 0x17, 0xa7, 0x0e, 0x4d, 0x6f, 0x58, 0x0e, 0xa8, 0x5c, 0x0d,
                    0xed, 0xc9, 0xf1, 0x7d, 0x32, 0x1c, 0xe9, 0xe2, 0x4d, 0xe9, 0x3a, 0x87, 0x1d,
                    0xe5, 0x02, 0x9b, 0x25, 0xfa, 0xfd, 0xad, 0xae, 0xbc, 0x23, 0x99, 0x73, 0x4d,
                    0x58, 0x21, 0x48, 0x3f, 0x00, 0x73, 0x46, 0xc0, 0x13, 0x94, 0xa3, 0x60, 0x30,
                    0x5e, 0x30, 0x0f, 0x06, 0x03, 0x55, 0x1d, 0x13, 0x01, 0x01, 0xff, 0x04, 0x05,
                    0x30, 0x03, 0x01, 0x01, 0xff, 0x30, 0x1d, 0x06, 0x03, 0x55, 0x1d, 0x0e, 0x04,
                    0x16, 0x04, 0x14, 0x1f, 0x62, 0x5d, 0xe3, 0xfb, 0x45, 0x0c, 0x70, 0xf0, 0xff,
                    0x71, 0x13, 0x90, 0x3e, 0x04, 0x75, 0x06, 0x19, 0xd2, 0xe3, 0x30, 0x1f, 0x06,
                    0x03, 0x55, 0x1d, 0x23, 0x04, 0x18, 0x30, 0x16, 0x80, 0x14, 0x1f, 0x62, 0x5d,
                    0xe3, 0xfb, 0x45, 0x0c, 0x70, 0xf0, 0xff, 0x71, 0x13, 0x90, 0x3e, 0x04, 0x75,
                    0x06, 0x19, 0xd2, 0xe3, 0x30, 0x0b, 0x06, 0x03, 0x55, 0x1d, 0x0f, 0x04, 0x04,
                    0x03, 0x02, 0x01, 0xfe, 0x30, 0x0a, 0x06, 0x08, 0x2a, 0x81, 0x1c, 0xcf, 0x55,
                    0x01, 0x83, 0x75, 0x03, 0x47, 0x00, 0x30, 0x44, 0x02, 0x20, 0x0e, 0xe4, 0x59,
                    0xf7, 0xb2, 0xa1, 0x66, 0x26, 0xee, 0x4f, 0x9f, 0xef, 0x9b, 0x55, 0x57, 0x58,
                    0x22, 0xc9, 0xe9, 0xfa, 0xf8, 0x8d, 0xf6, 0x8f, 0x25, 0xa8, 0x17, 0xc2, 0x28,
                    0x19, 0xb4, 0x8e, 0x02, 0x20, 0x2e, 0xd7, 0xcf, 0xb0, 0xd1, 0xc9, 0x19, 0xca,
                    0x87, 0x3c, 0x3d, 0xa1, 0x9d, 0x06, 0x68, 0xaa, 0xae, 0x63, 0x92, 0x24, 0x76,
                    0xb3, 0xa6, 0xa5, 0x90, 0xaa, 0xd5, 0x44, 0xc1, 0x83, 0xca, 0xe4, 0x31, 0x00
            };
            try {

                caCertDerBytes =  new byte[derP7B.length];

                for(int i=0;i<derP7B.length;i++) {
                    caCertDerBytes[i] = (byte)derP7B[i];
                }

                Certificate caCert = new Certificate(caCertDerBytes);
                // Realm text is not trimmed here while the other fields are, and the password goes
                // in as typed.
                profile = new SM2Profile(String.valueOf(server.getText()).trim(), String.valueOf(realm.getText()), String.valueOf(username.getText()).trim(),
                        String.valueOf(password.getText()),caCert, false);
                UUManager.getInstance().setSM2Profile(profile);
            } catch (Exception e) {


            }
        }




    }



    /**
     * Fetches realms for the given server and fills realmData. The first realm becomes the default
     * realm, type and flags, and the open popup leaves its loading state.
     */
    private void getIntenetData(String serverurl) {

        // Read before setVPNProfile and used only to pick the request path below.
        boolean isGM = sharedPreferences.getBoolean("gm_protocol", false);
        boolean isSM2 = sharedPreferences.getBoolean("gm_sm2", false);

        // Must run before the SM2 request, which passes the profile field this call sets.
        setVPNProfile();

        // The callbacks use the realmWindow field. On the first click it is still null until the
        // popup is built just after this fetch starts, so the null checks decide whether any popup
        // is updated.
        UULicense<List<UURealm>> uuLicense = new UULicense<List<UURealm>>() {
            @Override
            public void success(List<UURealm> result) {
                // Cleared again so a late response does not add to entries already shown.
                realmData.clear();

                for (UURealm item : result) {
                    ListPopWindowItemEntity itemEntity = new ListPopWindowItemEntity(item.getValue(), item.getAuth_type(), item.getFlags());
                    realmData.add(itemEntity);
                }
                // An empty result leaves the realm field and the stored type and flags unchanged.
                if (!result.isEmpty()) {
                    realm.setText(result.get(0).getValue());
                    realmType = result.get(0).getAuth_type();
                    realmFlags = result.get(0).getFlags();
                }
                if (realmWindow != null) {
                    realmWindow.show();
                    realmWindow.getLoading().stop();
                    realmWindow.getInfo().setVisibility(View.GONE);
                }
            }

            @Override
            public void error(List<UURealm> result, Exception e) {

                // On failure the realm text is cleared only while a popup exists, and the info
                // view is shown in place of the list.
                if (realmWindow != null) {
                    realm.setText("");
                    realmWindow.getLoading().stop();
                    realmWindow.getInfo().setVisibility(View.VISIBLE);
                }
            }
        };


        // SM2 takes priority over GM. With both preferences on, only the SM2 request is sent, and
        // it takes the profile rather than the URL.
        if(isSM2){

            UUManager.getInstance().getRealmsWithSM2(uuLicense, profile);
            return;
        }

        if(isGM){

            UUManager.getInstance().getRealmsWithGM(uuLicense, serverurl);
            return;
        }

        UUManager.getInstance().getRealms(uuLicense, serverurl);
    }


    /**
     * Checks the form and logs the user in. Failures call inteface.error(null) along with a toast,
     * and success passes a newly inserted VPNProfile to inteface.success. The result may arrive
     * from callbacks after this method returns.
     */
    public void doLogin(CallbackInteface inteface) {

        boolean isGM = sharedPreferences.getBoolean("gm_protocol", false);
        boolean isSM2 = sharedPreferences.getBoolean("gm_sm2", false);

        // Registers a fresh SM2Profile from the current fields before any check path runs.
        setVPNProfile();

        // All four inputs are trimmed here, including the password, unlike the untrimmed password
        // in setVPNProfile.
        final String realmstr = realm.getText().toString().trim();
        final String usernamestr = username.getText().toString().trim();
        final String passwordstr = password.getText().toString().trim();
        final String serverstr = server.getText().toString().trim();

        // Built before validation, so even a rejected attempt replaces uuprofile.
        uuprofile =  new UUProfile(serverstr, realmstr, new UUUserInfo(usernamestr,passwordstr));


        // The SM2 mode skips field checks, since those fields are locked by hidePartOfUIForSM2.
        if(!isSM2) {

            // Checks run in order realm, then username, and the first empty one stops the login.
            if (UUUtils.isEmpty(realmstr)) {
                inteface.error(null);
                UUUtils.showToast(getContext(), R.string.self_please_input_realm);
                return;
            }
            if (UUUtils.isEmpty(usernamestr)) {
                inteface.error(null);
                UUUtils.showToast(getContext(), R.string.self_please_input_username);
                return;
            }

            // For an empty password, the realm's 0x10 bit decides what happens. For example,
            // realmFlags 0x12 gives 0x12 & 0x10 = 0x10, so the realm takes the toast path below;
            // 0x02 gives 0, so the profile is saved.
            if (UUUtils.isEmpty(passwordstr)) {
                //0x10：安全域不允许空密码
                if ((realmFlags & 0x10) != 0x10) {
                    // The profile is saved with isautopassword true and no password. Success is
                    // reported without any server check.
                    VPNProfile vpnProfile = new VPNProfile();
                    vpnProfile.setIsautopassword(true);
                    vpnProfile.setOpenchat(true);
                    vpnProfile.setName(getResources().getString(R.string.app_name));

                    vpnProfile.setType("private");
                    vpnProfile.setServer(serverstr);
                    vpnProfile.setRealm(realmstr);
                    //set realm type & flags
                    vpnProfile.setRealmType(realmType);
                    vpnProfile.setRealmFlags(realmFlags);
                    vpnProfile.setUsername(usernamestr);
                    // Each saved profile gets a new UUID as its primary key, so repeated logins
                    // insert separate rows.
                    String uuid = UUUtils.getUUID();
                    vpnProfile.setId(uuid);
                    //这里传入
                    session.getVPNProfileDao().insert(vpnProfile);
                    inteface.success(vpnProfile);
                    return;
                }
                // Here the code shows a toast and then keeps going to the server check below with
                // the empty password.
                UUUtils.showToast(getContext(), "当前安全域不允许密码为空");
            }
        }
        // Final result handler, used directly by the SM2 and GM paths and by the SMS dialog or
        // smsLicense in the plain path.
        UULicense<Boolean> uuLicense = new UULicense<Boolean>() {
            @Override
            public void success(Boolean result) {

                // true saves the profile with its password and realm values. false is a rejected
                // login.
                if (result) {

                    VPNProfile vpnProfile = new VPNProfile();
                    vpnProfile.setIsautopassword(false);
                    vpnProfile.setOpenchat(true);
                    vpnProfile.setName(getResources().getString(R.string.app_name));
                    vpnProfile.setType("private");
                    vpnProfile.setServer(serverstr);
                    vpnProfile.setRealm(realmstr);
                    vpnProfile.setUsername(usernamestr);
                    vpnProfile.setPassword(passwordstr);
                    //set realm type & flags
                    vpnProfile.setRealmType(realmType);
                    vpnProfile.setRealmFlags(realmFlags);

                    String uuid = UUUtils.getUUID();
                    vpnProfile.setId(uuid);
                    //这里传入
                    session.getVPNProfileDao().insert(vpnProfile);

                    inteface.success(vpnProfile);

                } else {
                    UUUtils.showToast(getContext(), R.string.self_validate_error);
                    inteface.error(null);
                }

            }

            // An exception whose text contains "sms cancel" gets its own toast; every other error
            // gets the generic validation message.
            @Override
            public void error(Boolean result, Exception e) {
                if(e.toString().contains("sms cancel")){
                    UUUtils.showToast(getContext(), "短信认证已取消");
                } else {
                    UUUtils.showToast(getContext(), R.string.self_validate_error);
                }
                inteface.error(null);
            }
        };

        // Handles the dialog's resend request. Only result 1 counts as success, and any other
        // value or an exception also fails the whole login.
        UULicense<Integer> resendLicense = new UULicense<Integer>() {
            @Override
            public void success(Integer result) {

                if(result==1){
                    UUUtils.showToast(getContext(), "重发成功");
                }else{
                    UUUtils.showToast(getContext(), "重发失败，请稍后再试");
                    inteface.error(null);
                }
            }

            @Override
            public void error(Integer result, Exception e) {
                UUUtils.showToast(getContext(), R.string.self_validate_error);
                inteface.error(null);
            }
        };

        // First step of the plain path. Result 1 allows login to proceed; any other value fails
        // it.
        UULicense<Integer> smsLicense = new UULicense<Integer>() {
            @Override
            public void success(Integer result) {

                // When the realm's 0x10 bit is set, the SMS dialog handles the rest of the login.
                // Otherwise the login is finished by calling uuLicense.success(true) with no
                // second step.
                if(result==1){ //可以开始认证
                    //0x10：安全域需要短信认证
                    if ((realmFlags & 0x10) == 0x10) {
                        //短信认证
                        Dialog dialog  = SMSAuthDialog.newInstance(getContext(), resendLicense, uuLicense, uuprofile, realmFlags);
                        // The dialog is shown before its window attributes are changed.
                        dialog.show();
                        Window dialogWindow = dialog.getWindow();
                        WindowManager m = getActivity().getWindowManager();
                        Display d = m.getDefaultDisplay();
                        WindowManager.LayoutParams p = dialogWindow.getAttributes();
                        // Sets the dialog to 80% of the display width; for a 1080-pixel display it
                        // is 864 pixels, the cast dropping any fraction.
                        p.width = (int) (d.getWidth() * 0.8);
                        dialogWindow.setAttributes(p);
                    }else{
                        uuLicense.success(true);
                    }
                }else{
                    UUUtils.showToast(getContext(), R.string.self_validate_error);
                    inteface.error(null);
                }
            }

            @Override
            public void error(Integer result, Exception e) {
                UUUtils.showToast(getContext(), R.string.self_validate_error);
                inteface.error(null);
            }
        };

        // SM2 takes priority over GM, and these two paths go straight to uuLicense, so this code
        // never opens the SMS dialog for them.
        if(isSM2){
            UUManager.getInstance().checkUserWithSM2(uuLicense, getContext());
            return;
        }

        if(isGM){
            UUManager.getInstance().checkUserWithGM(uuLicense, getContext());
            return;
        }

        // The plain path passes realmFlags to the server check and goes through smsLicense.
        UUManager.getInstance().checkUser(smsLicense, uuprofile,getContext(),realmFlags);

    }

    /**
     * ViewPager使用此方法来获取Fragment显示隐藏时间
     * 刷新UI用此方法，如在pop里没有带加载过程
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The ViewPager can call this before onCreateView, when sharedPreferences is still null.
        // The catch then leaves SM2 false, so only the null-checked showAllUI runs.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            boolean SM2 = false;
            //国密相关
            try {
                SM2 = sharedPreferences.getBoolean("gm_sm2", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // hidePartOfUIForSM2 has no null checks. It is reached only when the preference read
            // worked, which means onCreateView and initView have already run.
            if(SM2)hidePartOfUIForSM2();
            else showAllUI();
        }
    }

    /**
     * 选国密SM2时禁止编辑realm，user，pwd
     */
    public void hidePartOfUIForSM2(){
        // Blocks the realm drop-down and editing of realm, username and password, since the SM2
        // login takes its identity from the certificate provider.
        realmShow.setClickable(false);

        realm.setFocusable(false);

        username.setFocusable(false);

        password.setFocusable(false);
    }

    /**
     * Reverses hidePartOfUIForSM2; each view is null-checked because this can run before initView.
     */
    public void showAllUI(){
        if(realmShow!=null)realmShow.setClickable(true);

        if(realm!=null) {
            // Touch-mode focus is set again because setFocusable(false) also clears it, and
            // without it the fields could not be focused by touch.
            realm.setFocusableInTouchMode(true);
            realm.setFocusable(true);
        }

        if(username!=null) {
            username.setFocusableInTouchMode(true);
            username.setFocusable(true);
        }

        if(password!=null) {
            password.setFocusableInTouchMode(true);
            password.setFocusable(true);
        }
    }
}
