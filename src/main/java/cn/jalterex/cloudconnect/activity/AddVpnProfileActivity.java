/*
 * Provides the screen for adding a VPN profile: the user types or picks a server from saved server
 * records, loads that server's realm list into a popup, enters credentials and saves through the
 * finish menu item. Saving first rebuilds an SM2Profile on UUManager, then checks that server,
 * realm and username are filled in. With an empty password it stores the profile at once;
 * otherwise it verifies the credentials through UUManager, possibly via an SMS dialog, before
 * storing. The gm_protocol and gm_sm2 preferences choose which UUManager request variant runs, and
 * sm2 wins over gm. A stored profile goes into the DaoSession, its server is recorded if new, and
 * an ADD_PROFILE EventBus event carries the profile id before the activity closes.
 */
package cn.jalterex.cloudconnect.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.SharedPreferences;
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

public class AddVpnProfileActivity extends BaseActivity {

    private static String TAG = AddVpnProfileActivity.class.getSimpleName();

    /**
     * Input fields read by save() and setVPNProfile(); the realm field is filled either by the
     * popup or by the first realm the server returns.
     */
    private EditText username, password, name, realm, server;
    private SwitchButton openchat;
    private ImageButton showserver, showrealm;
    /**
     * True while the realm arrow is rotated open, so repeated clicks do not rotate it again until
     * the popup's dismiss callback resets it.
     */
    private boolean realmShow = false;

    /**
     * 数据库会话
     */
    private DaoSession session;

    /**
     * 箭头旋转动画开始角度
     */
    private int degreeFrom = 0;

    /**
     * 箭头旋转动画结束角度
     */
    private int degreeTo = 180;

    private ListPopWindow serverWindow;
    private List<ListPopWindowItemEntity> serverDatas; // server数据
    /**
     * Same role as realmShow, for the server arrow: set on open and cleared only by the server
     * popup's dismiss callback.
     */
    private boolean serverIsShow = false;
    /**
     * Auth type of the chosen realm, copied from the popup entry or from the first fetched realm,
     * and stored on the profile.
     */
    private int realmType = 0;

    private ListPopWindow realmWindow;
    private List<ListPopWindowItemEntity> realmDatas; //域数据

    /**
     * Flag bits of the chosen realm; save() tests bit 0x10 to decide between the SMS dialog and a
     * direct save, and whether an empty password is allowed.
     */
    private int realmFlags = 0; // 认证方式

    /**
     * Application-wide preferences, read again on every realm fetch and every save so a change to
     * gm_protocol or gm_sm2 takes effect without reopening the screen.
     */
    private SharedPreferences sharedPreferences;

    // SM2
    SM2Profile sm2profile;
    /**
     * Byte form of derP7B, produced in setVPNProfile by keeping the low 8 bits of each int, and
     * passed to the Certificate constructor.
     */
    byte[] caCertDerBytes;

    int[] derP7B;
    /**
     * Both flags are overwritten from preferences before each use; when both are true the sm2
     * branches run and gm is ignored.
     */
    boolean gm = false;
    boolean sm2 = false;

    @Override
    public void setLayout() {

        setContentView(R.layout.activity_add_vpn_profile);

        // Stores the preferences handle here so getIntenetData and setVPNProfile can read the
        // protocol flags later.
        sharedPreferences = ((MainApplication) getApplication()).getSharedPreferences();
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
    }

    @Override
    public void initViewValue() {
        // Keeps the DaoSession for the later inserts and lookups in save().
        session = ((MainApplication) getApplication()).getDaoSession();
        // Each saved server record becomes one popup entry that holds only the server string; an
        // empty table gives an empty list.
        List<VPNServerRecord> records = session.getVPNServerRecordDao().loadAll();

        serverDatas = new ArrayList<>();
        for (VPNServerRecord item : records) {
            serverDatas.add(new ListPopWindowItemEntity(item.getServer()));
        }


        // Starts empty and is filled only by the realm fetch in getIntenetData.
        realmDatas = new ArrayList<>();
    }

    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop);
        ((TextView) actionBar.getCustomView().findViewById(R.id.title)).setText(R.string.action_profile_add);

        // Replaces every display option with custom-view only, so the title in navtop is what
        // shows; the next call then adds the up arrow back.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void todo() {

        // 显示选择服务器列表弹窗
        showserver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rotate the arrow from 0 to 180 degrees only when it is not already open.
                if (!serverIsShow) {
                    RoatAnimUtils.startAnimationIn(showserver, degreeFrom, degreeTo);
                    serverIsShow = true;
                }
                // A new popup anchored to the server field is built on each click; picking an
                // entry copies its name into the field, and the second callback rotates the arrow
                // back from 180 to 0 when the popup closes.
                serverWindow = new ListPopWindow(getBaseContext(), server, serverDatas, new ListPopWindowInteface<ListPopWindowItemEntity>() {

                    @Override
                    public void onClick(ListPopWindowItemEntity result) {
                        server.setText(result.getName());
                    }
                }, new ListPopWindowInteface() {
                    @Override
                    public void onClick(Object data) {
                        RoatAnimUtils.startAnimationIn(showserver, degreeTo, degreeFrom);
                        serverIsShow = false;
                    }
                }, true);
                serverWindow.show();
            }
        });

        //显示选择域列表弹窗
        showrealm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing here means the isEmpty check below is always true, so each click sends
                // a new realm request for the server currently typed.
                realmDatas.clear();
                // Without a server there is nothing to query, so a toast appears and no popup
                // opens.
                if (UUUtils.isEmpty(server.getText().toString())) {
                    UUUtils.showToast(getBaseContext(), R.string.self_please_input_server);
                } else {
                    if (!realmShow) {
                        RoatAnimUtils.startAnimationIn(showrealm, degreeFrom, degreeTo);
                        realmShow = true;
                    }
                    //设置域的值：服务器发送请求
                    if (realmDatas.isEmpty()) {
                        getIntenetData();
                    }
                    // A pick from the popup overrides the first realm that the fetch selects by
                    // default, replacing the realm text, type and flags together.
                    realmWindow = new ListPopWindow(getBaseContext(), realm, realmDatas, new ListPopWindowInteface<ListPopWindowItemEntity>() {
                        @Override
                        public void onClick(ListPopWindowItemEntity result) {
                            realm.setText(result.getName());
                            realmType = result.getType();
                            realmFlags = result.getFlags();
                            Log.d(TAG, "AddVpnProfileActivity select realm flags=" + realmFlags);
                        }
                    }, new ListPopWindowInteface() {
                        @Override
                        public void onClick(Object data) {
                            RoatAnimUtils.startAnimationIn(showrealm, degreeTo, degreeFrom);
                            realmShow = false;
                        }
                    });
                    realmWindow.show();
                }
            }
        });
    }


    /**
     * 向服务器发送请求
     * 获取域数据
     */
    private void getIntenetData() {
        // Read the protocol flags here because they decide which UUManager realm request is sent
        // below.
        gm = sharedPreferences.getBoolean("gm_protocol", false);
        sm2 = sharedPreferences.getBoolean("gm_sm2", false);
        // 回调
        UULicense<List<UURealm>> license = new UULicense<List<UURealm>>() {
            @Override
            public void success(List<UURealm> result) {
                // Drops old entries so the popup shows only this response; an empty result leaves
                // the list empty and keeps the previous realm text, type and flags.
                realmDatas.clear();
                for (UURealm item : result
                        ) {
                    realmDatas.add(new ListPopWindowItemEntity(item.getValue(), item.getAuth_type(), item.getFlags()));
                }
                // 默认显示第一个域
                if (!result.isEmpty()) {
                    // Pre-selects the first realm, so saving without opening the popup still has a
                    // realm, type and flags.
                    realm.setText(result.get(0).getValue());
                    realmType = result.get(0).getAuth_type();
                    realmFlags = result.get(0).getFlags();
                }

                // Both callbacks work on realmWindow, which the click handler assigns after this
                // method returns, so they need that popup to exist by the time the response
                // arrives.
                realmWindow.show();
                realmWindow.getLoading().stop();
                realmWindow.getInfo().setVisibility(View.GONE);
            }

            @Override
            public void error(List<UURealm> result, Exception e) {
                // On failure the realm text is cleared, so save() will stop at the realm check
                // until a realm is chosen again.
                realmWindow.getLoading().stop();
                realm.setText("");
                realmWindow.getInfo().setVisibility(View.VISIBLE);
            }
        };
        UUManager manager = UUManager.getInstance();
        // The sm2 request takes the SM2Profile last stored on UUManager rather than the server
        // text, while the gm and plain requests take the trimmed server text.
        if (sm2) {
            manager.getRealmsWithSM2(license, manager.getSm2Profile());
        } else if (gm) {
            manager.getRealmsWithGM(license, server.getText().toString().trim());
        } else {
            manager.getRealms(license, server.getText().toString().trim());
        }

    }


    /**
     * save VPNProfile
     */
    public void save() {
        // Runs before the field checks, so the SM2Profile on UUManager is rebuilt from the current
        // fields and preferences even when validation then fails.
        setVPNProfile();
        // Checks run in order server, realm, username, and only the first missing one is reported.
        if (UUUtils.isEmpty(server.getText().toString().trim())) {
            UUUtils.showToast(getBaseContext(), R.string.self_please_input_server);
        } else if (UUUtils.isEmpty(realm.getText().toString().trim())) {
            UUUtils.showToast(getBaseContext(), R.string.self_please_input_realm);
        } else if (UUUtils.isEmpty(username.getText().toString().trim())) {
            UUUtils.showToast(getBaseContext(), R.string.self_please_input_username);
        } else {
            // Default name comes from UUUtils.getUUIDWithServer; a non-blank name field replaces
            // it.
            String profileName = UUUtils.getUUIDWithServer(server.getText().toString().trim());
            if (!UUUtils.isEmpty(name.getText().toString().trim())) {
                profileName = name.getText().toString().trim();
            }
            String strServer = server.getText().toString().trim();
            String strRealm = realm.getText().toString().trim();
            String strUsername = username.getText().toString().trim();
            boolean isOpenChat = openchat.isChecked();
            // A password that is blank after trimming counts as no password, which chooses the
            // direct-save branch further down.
            String password1 = null;
            if (!UUUtils.isEmpty(password.getText().toString().trim())) {
                password1 = password.getText().toString().trim();
            }
            final String passwordStr = password1;
            final VPNProfile profile = new VPNProfile();

            profile.setName(profileName);
            profile.setServer(strServer);
            profile.setRealm(strRealm);
            profile.setUsername(strUsername);
            profile.setOpenchat(isOpenChat);
            profile.setType("private");
            profile.setRealmType(realmType);
            profile.setRealmFlags(realmFlags);
            // The profile gets its own random id, which the ADD_PROFILE event carries to the list
            // screen.
            String id = UUUtils.getUUID();
            profile.setId(id);

            if (password1 != null) {
                profile.setPassword(passwordStr);
                // A typed password means the profile is not auto-password; the loading indicator
                // stays until one of the callbacks below hides it.
                profile.setIsautopassword(false);
                // 显示进度条
                showLoading();
                // 定义回调函数
                UULicense<Boolean> license = new UULicense<Boolean>() {
                    @Override
                    public void success(Boolean result) {
                        // 成功后取消进度条
                        hideLoading();
                        // Only a true result stores anything; false keeps the screen open with a
                        // validation-error toast.
                        if (result) {
                            session.getVPNProfileDao().insert(profile);
                            // The server record is keyed by the server string, so a server that is
                            // already saved is not inserted again.
                            if (session.getVPNServerRecordDao().load(strServer) == null) {
                                // 保存server记录
                                VPNServerRecord record = new VPNServerRecord(strServer);
                                // After the insert, the list screen is told the new profile id and
                                // this activity finishes.
                                session.getVPNServerRecordDao().insert(record);
                            }
                            // 通知列表页面刷新
                            EventBus.getDefault().post(new EventBusAction(EventBusAction.ADD_PROFILE, profile.getId()));
                            // 关闭当前页面
                            finish();
                        } else {
                            // 失败后提示添加失败
                            UUUtils.showToast(getBaseContext(), R.string.self_validate_error);
                        }
                    }

                    @Override
                    public void error(Boolean result, Exception e) {
                        // 失败后取消进度条、给出提示
                        hideLoading();
                        // An exception whose text contains "sms cancel" gets the SMS-cancelled
                        // toast; any other failure gets the generic validation error.
                        if (e.toString().contains("sms cancel")) {
                            UUUtils.showToast(getBaseContext(), "短信认证已取消");
                        } else {
                            UUUtils.showToast(getBaseContext(), R.string.self_validate_error);
                        }
                    }
                };
                // Passed to the SMS dialog for resend requests: 1 means the resend succeeded and
                // loading stays on, any other value or an error hides loading.
                UULicense<Integer> resendLicense = new UULicense<Integer>() {
                    @Override
                    public void success(Integer result) {
                        if (result == 1) {
                            UUUtils.showToast(getBaseContext(), "重发成功");
                        } else {
                            UUUtils.showToast(getBaseContext(), "重发失败，请稍后再试");
                            hideLoading();
                        }
                    }

                    @Override
                    public void error(Integer result, Exception e) {
                        hideLoading();
                        UUUtils.showToast(getBaseContext(), R.string.self_validate_error);
                    }
                };
                // 回调函数 短信
                UULicense<Integer> smsLicense = new UULicense<Integer>() {
                    @Override
                    public void success(Integer result) {
                        // A result of 1 means the credential check passed. Bit 0x10 then picks the
                        // path: flags 0x12 (18) give 18 & 0x10 = 16, so the SMS dialog opens;
                        // flags 0x02 give 0, so license.success(true) stores the profile at once.
                        if (result == 1) {
                            // 域要求短信认证
                            if ((realmFlags & 0x10) == 16) {
                                // 短信认证弹窗
                                Dialog sms = SMSAuthDialog.newInstance(AddVpnProfileActivity.this, resendLicense, license, new UUProfile(strServer, strRealm, new UUUserInfo(strUsername, passwordStr)), realmFlags);
                                sms.show();
                                Window dialogWindow = sms.getWindow();
                                WindowManager m = (AddVpnProfileActivity.this).getWindowManager();
                                Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
                                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                                // Example: on a display 1080 px wide the dialog becomes (int)(1080
                                // * 0.8) = 864 px; the attributes are changed on the window of the
                                // dialog already shown.
                                p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
                                dialogWindow.setAttributes(p);
                            } else {
                                //进入系统添加
                                license.success(true);
                            }
                        } else {
                            // 取消加载进度条 给出提示
                            hideLoading();
                            UUUtils.showToast(AddVpnProfileActivity.this, R.string.self_validate_error);
                        }
                    }

                    @Override
                    public void error(Integer result, Exception e) {
                        // 取消加载进度条 给出提示
                        hideLoading();
                        UUUtils.showToast(getBaseContext(), R.string.self_validate_error);
                    }
                };

                // 发送
                if (sm2) {
                    // The sm2 and gm checks report straight to license and skip the SMS step; only
                    // the plain check goes through smsLicense and receives realmFlags.
                    UUManager.getInstance().checkUserWithSM2(license, this);
                } else if (gm) {
                    UUManager.getInstance().checkUserWithGM(license, getBaseContext());
                } else {
                    UUManager.getInstance().checkUser(smsLicense, new UUProfile(strServer, strRealm, new UUUserInfo(strUsername, password1)), getBaseContext(), realmFlags);
                }

            } else {
                // Without a password the profile is saved with no server check, but only when the
                // realm's 0x10 bit is clear; a realm with that bit set is refused with a toast.
                if ((realmFlags & 0x10) != 16) {
                    // Marks the profile as auto-password, then repeats the same insert,
                    // server-record, event and finish steps as the verified path.
                    profile.setIsautopassword(true);
                    session.getVPNProfileDao().insert(profile);
                    if (session.getVPNServerRecordDao().load(strServer) == null) {
                        VPNServerRecord record = new VPNServerRecord(strServer);
                        session.getVPNServerRecordDao().insert(record);
                    }
                    EventBus.getDefault().post(new EventBusAction(EventBusAction.ADD_PROFILE, profile.getId()));
                    finish();
                } else {
                    UUUtils.showToast(getBaseContext(), "当前安全域不允许密码为空");
                }
            }

        }
    }


    // 设置sm2信息
    private void setVPNProfile() {
        // Reloads both flags here, and save() relies on these same values for its request choice
        // right after this call.
        gm = sharedPreferences.getBoolean("gm_protocol", false);
        sm2 = sharedPreferences.getBoolean("gm_sm2", false);
        if (sm2) {
            derP7B = new int[]{0x30, 0x82, 0x01, 0x98, 0x06, 0x09, 0x2a, 0x86, 0x48, 0x86, 0xf7, 0x0d, 0x01, 0x07,
                    0x02, 0xa0, 0x82, 0x01, 0x89, 0x30, 0x82, 0x01, 0x85, 0x02, 0x01, 0x01, 0x31, 0x00, 0x30, 0x0b,
                    0x06, 0x09, 0x2a, 0x86, 0x48, 0x86, 0xf7, 0x0d, 0x01, 0x07, 0x01, 0xa0, 0x82, 0x01, 0x6d, 0x30,
                    0x82, 0x01, 0x69, 0x30, 0x82, 0x01, 0x10, 0xa0, 0x03, 0x02, 0x01, 0x02, 0x02, 0x02, 0x00, 0xff,
                    0x30, 0x0a, 0x06, 0x08, 0x2a, 0x81, 0x1c, 0xcf, 0x55, 0x01, 0x83, 0x75, 0x30, 0x0d, 0x31, 0x0b,
                    0x30, 0x09, 0x06, 0x03, 0x55, 0x04, 0x03, 0x0c, 0x02, 0x43, 0x41, 0x30, 0x1e, 0x17, 0x0d, 0x31,
                    0x37, 0x30, 0x36, 0x32, 0x30, 0x30, 0x36, 0x32, 0x35, 0x32, 0x33, 0x5a, 0x17, 0x0d, 0x32, 0x30,
                    0x30, 0x34, 0x30, 0x39, 0x30, 0x36, 0x32, 0x35, 0x32, 0x33, 0x5a, 0x30, 0x0d, 0x31, 0x0b, 0x30,
                    0x09, 0x06, 0x03, 0x55, 0x04, 0x03, 0x0c, 0x02, 0x43, 0x41, 0x30, 0x59, 0x30, 0x13, 0x06, 0x07,
                    0x2a, 0x86, 0x48, 0xce, 0x3d, 0x02, 0x01, 0x06, 0x08, 0x2a, 0x81, 0x1c, 0xcf, 0x55, 0x01, 0x82,
                    0x2d, 0x03, 0x42, 0x00, 0x04, 0xf8, 0x03, 0x23, 0xdf, 0xb0, 0x8c,
                    0x7d, 0x2c, 0xbc, 0x31, 0xf5, 0xa4, 0x1a, 0xf9, 0x33, 0x6f, 0x58,
                    0xf6, 0x17, 0xa7, 0x0e, 0x4d, 0x6f, 0x58, 0x0e, 0xa8, 0x5c, 0x0d, 0xed,
                    0xc9, 0xf1, 0x7d, 0x32, 0x1c, 0xe9, 0xe2, 0x4d, 0xe9, 0x3a,
                    0x87, 0x1d, 0xe5, 0x02, 0x9b, 0x25, 0xfa, 0xfd, 0xad,
                    0xae, 0xbc, 0x23, 0x99, 0x73, 0x4d, 0x58, 0x21, 0x48, 0x3f, 0x00, 0x73, 0x46,
                    0xc0, 0x13, 0x94, 0xa3, 0x60, 0x30, 0x5e, 0x30, 0x0f, 0x06, 0x03, 0x55,
                    0x1d, 0x13, 0x01, 0x01, 0xff, 0x04, 0x05, 0x30, 0x03, 0x01, 0x01, 0xff, 0x30,
                    0x1d, 0x06, 0x03, 0x55, 0x1d, 0x0e, 0x04, 0x16, 0x04, 0x14, 0x1f, 0x62, 0x5d, 0xe3,
                    0xfb, 0x45, 0x0c, 0x70, 0xf0, 0xff, 0x71, 0x13, 0x90, 0x3e, 0x04,
                    0x75, 0x06, 0x19, 0xd2, 0xe3, 0x30, 0x1f, 0x06, 0x03, 0x55, 0x1d, 0x23, 0x04, 0x18,
                    0x30, 0x16, 0x80, 0x14, 0x1f, 0x62, 0x5d, 0xe3, 0xfb, 0x45, 0x0c, 0x70,
                    0xf0, 0xff, 0x71, 0x13, 0x90, 0x3e, 0x04, 0x75, 0x06, 0x19, 0xd2,
                    0xe3, 0x30, 0x0b, 0x06, 0x03, 0x55, 0x1d, 0x0f, 0x04, 0x04, 0x03, 0x02, 0x01, 0xfe,
                    0x30, 0x0a, 0x06, 0x08, 0x2a, 0x81, 0x1c, 0xcf, 0x55, 0x01, 0x83, 0x75, 0x03, 0x47, 0x00, 0x30,
                    0x44, 0x02, 0x20, 0x0e, 0xe4, 0x59, 0xf7, 0xb2, 0xa1, 0x66, 0x26,
                    0xee, 0x4f, 0x9f, 0xef, 0x9b, 0x55, 0x57, 0x58, 0x22, 0xc9,
                    0xe9, 0xfa, 0xf8, 0x8d, 0xf6, 0x8f, 0x25, 0xa8,
                    0x17, 0xc2, 0x28, 0x19, 0xb4, 0x8e, 0x02, 0x20, 0x2e, 0xd7,
                    0xcf, 0xb0, 0xd1, 0xc9, 0x19, 0xca, 0x87, 0x3c, 0x3d,
                    0xa1, 0x9d, 0x06, 0x68, 0xaa, 0xae, 0x63, 0x92, 0x24, 0x76,
                    0xb3, 0xa6, 0xa5, 0x90, 0xaa, 0xd5, 0x44, 0xc1,
                    0x83, 0xca, 0xe4, 0x31, 0x00,};
            // Any exception in this block is printed and swallowed, so save() continues without a
            // new SM2Profile.
            try {
                // Each int in the table is narrowed to a byte, keeping its low 8 bits; the int
                // form lets values above 0x7f be written without casts.
                caCertDerBytes = new byte[derP7B.length];
                for (int i = 0; i < derP7B.length; i++)
                    caCertDerBytes[i] = (byte) derP7B[i];
                Certificate ca = new Certificate(caCertDerBytes);
                // The hardware provider is set up in a fixed sequence: package name, instance,
                // user name, PIN check, and only then wrapped in CertificateOperateImp for the
                // SM2Profile.
                CertificateOperateProviderHard.INSTANCE.initPackageName(getPackageName());
                CertificateOperateProviderHard.INSTANCE.initInstance();
                CertificateOperateProviderHard.INSTANCE.getUserName();
                CertificateOperateProviderHard.INSTANCE.verifyPin("YOUR_PIN");
                CertificateOperateImp certificateOperate = new CertificateOperateImp(CertificateOperateProviderHard.INSTANCE);
                // The server is trimmed but the realm text is used as typed.
                sm2profile = new SM2Profile(String.valueOf(server.getText()).trim(), String.valueOf(realm.getText()), ca, certificateOperate);
                UUManager.getInstance().setSM2Profile(sm2profile);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            derP7B = new int[]{0x30, 0x82, 0x01, 0x98, 0x06, 0x09, 0x2a, 0x86, 0x48, 0x86, 0xf7, 0x0d, 0x01, 0x07,
                    0x02, 0xa0, 0x82, 0x01, 0x89, 0x30, 0x82, 0x01, 0x85, 0x02, 0x01, 0x01, 0x31, 0x00, 0x30, 0x0b,
                    0x06, 0x09, 0x2a, 0x86, 0x48, 0x86, 0xf7, 0x0d, 0x01, 0x07, 0x01, 0xa0, 0x82, 0x01, 0x6d, 0x30,
                    0x82, 0x01, 0x69, 0x30, 0x82, 0x01, 0x10, 0xa0, 0x03, 0x02, 0x01, 0x02, 0x02, 0x02, 0x00, 0xff,
                    0x30, 0x0a, 0x06, 0x08, 0x2a, 0x81, 0x1c, 0xcf, 0x55, 0x01, 0x83, 0x75, 0x30, 0x0d, 0x31, 0x0b,
                    0x30, 0x09, 0x06, 0x03, 0x55, 0x04, 0x03, 0x0c, 0x02, 0x43, 0x41, 0x30, 0x1e, 0x17, 0x0d, 0x31,
                    0x37, 0x30, 0x36, 0x32, 0x30, 0x30, 0x36, 0x32, 0x35, 0x32, 0x33, 0x5a, 0x17, 0x0d, 0x32, 0x30,
                    0x30, 0x34, 0x30, 0x39, 0x30, 0x36, 0x32, 0x35, 0x32, 0x33, 0x5a, 0x30, 0x0d, 0x31, 0x0b, 0x30,
                    0x09, 0x06, 0x03, 0x55, 0x04, 0x03, 0x0c, 0x02, 0x43, 0x41, 0x30, 0x59, 0x30, 0x13, 0x06, 0x07,
                    0x2a, 0x86, 0x48, 0xce, 0x3d, 0x02, 0x01, 0x06, 0x08, 0x2a, 0x81, 0x1c, 0xcf, 0x55, 0x01, 0x82,
                    0x2d, 0x03, 0x42, 0x00, 0x04, 0xf8, 0x03, 0x23, 0xdf, 0xb0, 0x8c,
                    0x7d, 0x2c, 0xbc, 0x31, 0xf5, 0xa4, 0x1a, 0xf9, 0x33, 0x6f, 0x58,
                    0xf6, 0x17, 0xa7, 0x0e, 0x4d, 0x6f, 0x58, 0x0e, 0xa8, 0x5c, 0x0d, 0xed,
                    0xc9, 0xf1, 0x7d, 0x32, 0x1c, 0xe9, 0xe2, 0x4d, 0xe9, 0x3a,
                    0x87, 0x1d, 0xe5, 0x02, 0x9b, 0x25, 0xfa, 0xfd, 0xad,
                    0xae, 0xbc, 0x23, 0x99, 0x73, 0x4d, 0x58, 0x21, 0x48, 0x3f, 0x00, 0x73, 0x46,
                    0xc0, 0x13, 0x94, 0xa3, 0x60, 0x30, 0x5e, 0x30, 0x0f, 0x06, 0x03, 0x55,
                    0x1d, 0x13, 0x01, 0x01, 0xff, 0x04, 0x05, 0x30, 0x03, 0x01, 0x01, 0xff, 0x30,
                    0x1d, 0x06, 0x03, 0x55, 0x1d, 0x0e, 0x04, 0x16, 0x04, 0x14, 0x1f, 0x62, 0x5d, 0xe3,
                    0xfb, 0x45, 0x0c, 0x70, 0xf0, 0xff, 0x71, 0x13, 0x90, 0x3e, 0x04,
                    0x75, 0x06, 0x19, 0xd2, 0xe3, 0x30, 0x1f, 0x06, 0x03, 0x55, 0x1d, 0x23, 0x04, 0x18,
                    0x30, 0x16, 0x80, 0x14, 0x1f, 0x62, 0x5d, 0xe3, 0xfb, 0x45, 0x0c, 0x70,
                    0xf0, 0xff, 0x71, 0x13, 0x90, 0x3e, 0x04, 0x75, 0x06, 0x19, 0xd2,
                    0xe3, 0x30, 0x0b, 0x06, 0x03, 0x55, 0x1d, 0x0f, 0x04, 0x04, 0x03, 0x02, 0x01, 0xfe,
                    0x30, 0x0a, 0x06, 0x08, 0x2a, 0x81, 0x1c, 0xcf, 0x55, 0x01, 0x83, 0x75, 0x03, 0x47, 0x00, 0x30,
                    0x44, 0x02, 0x20, 0x0e, 0xe4, 0x59, 0xf7, 0xb2, 0xa1, 0x66, 0x26,
                    0xee, 0x4f, 0x9f, 0xef, 0x9b, 0x55, 0x57, 0x58, 0x22, 0xc9,
                    0xe9, 0xfa, 0xf8, 0x8d, 0xf6, 0x8f, 0x25, 0xa8,
                    0x17, 0xc2, 0x28, 0x19, 0xb4, 0x8e, 0x02, 0x20, 0x2e, 0xd7,
                    0xcf, 0xb0, 0xd1, 0xc9, 0x19, 0xca, 0x87, 0x3c, 0x3d,
                    0xa1, 0x9d, 0x06, 0x68, 0xaa, 0xae, 0x63, 0x92, 0x24, 0x76,
                    0xb3, 0xa6, 0xa5, 0x90, 0xaa, 0xd5, 0x44, 0xc1,
                    0x83, 0xca, 0xe4, 0x31, 0x00,};
            // Any failure here is dropped without logging.
            try {
                caCertDerBytes = new byte[derP7B.length];
                for (int i = 0; i < derP7B.length; i++)
                    caCertDerBytes[i] = (byte) derP7B[i];
                Certificate ca = new Certificate(caCertDerBytes);
                // Unlike the sm2 branch, this profile carries the typed username (trimmed) and
                // password (untrimmed), with no hardware certificate operator.
                sm2profile = new SM2Profile(String.valueOf(server.getText()).trim(), String.valueOf(realm.getText()), String.valueOf(username.getText()).trim(), String.valueOf(password.getText()), ca, false);
                UUManager.getInstance().setSM2Profile(sm2profile);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 添加按钮.
        getMenuInflater().inflate(R.menu.profile_edit_actionbar, menu);
        // The inflated menu provides the action_finish item handled below.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelect = true;
        switch (item.getItemId()) {
            // The finish item starts save() and always reports the item as handled, even when
            // validation stops the save.
            case R.id.action_finish:
                save();
                break;

            default:
                // Every other item, including the up arrow enabled in setActionBar, goes to the
                // parent class, which decides whether it was handled.
                isSelect = super.onOptionsItemSelected(item);
                break;
        }
        return isSelect;
    }
}
