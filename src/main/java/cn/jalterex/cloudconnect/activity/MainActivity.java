/*
 * Runs the app's main screen: one tab per stored VPN profile, a switch that starts and stops the
 * tunnel through UUManager, and a popup with live traffic figures. Turning the switch on picks
 * credentials from the selected profile, asks the system for VPN consent in sendStartIntent, and
 * starts the service in onActivityResult in one of three modes chosen from preferences. A failed
 * start can lead to an SMS check or a password prompt, and a successful password prompt loops back
 * into sendStartIntent. Profile edits, avatar changes and unread counts arrive as EventBus
 * messages and rebuild the tabs or badges. The chat SDK account is linked or unlinked to match the
 * signed-in user each time the user header is loaded.
 */
package cn.jalterex.cloudconnect.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.GetProfileResponseBean;
import cn.jalterex.cloudconnect.adapter.PrivateVPNViewPagerAdapter;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.bean.EventBusAction;
import cn.jalterex.cloudconnect.bean.PagerDataBean;
import cn.jalterex.cloudconnect.contacts.ContactsManager;
import cn.jalterex.cloudconnect.contacts.ContactsUserResponse;
import cn.jalterex.cloudconnect.contacts.bean.User;
import cn.jalterex.cloudconnect.database.entity.DaoSession;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.fragment.PersonalVPNFragment;
import cn.jalterex.cloudconnect.fragment.PublicVPNFragment;
import cn.jalterex.cloudconnect.inteface.BaseInterface;
import cn.jalterex.cloudconnect.inteface.HttpInteface;
import cn.jalterex.cloudconnect.manager.ProfileManager;
import cn.jalterex.cloudconnect.tools.AppUpdate;
import cn.jalterex.cloudconnect.tools.RoatAnimUtils;
import cn.jalterex.cloudconnect.tools.UUUtils;
import cn.jalterex.cloudconnect.widgets.BadgeView;
import cn.jalterex.cloudconnect.widgets.CustomerDialog;
import cn.jalterex.cloudconnect.widgets.bubblepopupwindow.BubblePopupWindow;
import cn.jalterex.cloudconnect.widgets.dialog.SMSAuthDialog;
import cn.jalterex.uuspeed.bean.SM2Profile;
import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.bean.UUUserInfo;
import cn.jalterex.uuspeed.bean.UUVpnStatus;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.manager.UUManager;
import cn.jalterex.uuspeed.manager.UUNotification;
import cn.jalterex.uuspeed.manager.UUPackageChageLiscense;
import cn.jalterex.uuspeed.manager.UUStartServiceLicense;
import cn.jalterex.uuspeed.manager.UUStopServiceLicense;

import com.jalterex.ssl.cert.Certificate;
import com.jalterex.ssl.cert.CertificateOperateImp;
import com.jalterex.ssl.cert.CertificateOperateProviderHard;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXSDKConfig;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most state lives in fields shared by the switch listener, the start callbacks and the dialogs,
 * so the order in which those run decides what a later step reads.
 */
public class MainActivity extends BaseActivity {
    /**
     * Request code for the phone-state permission; onRequestPermissionsResult acts only when the
     * result carries this code.
     */
    private static final int REQUEST_READ_PHONE_STATE = 1;
    private static final String TAG = "MainActivity";
    private static final int START_ADD_VPN = 5;
    /**
     * Request code for the system VPN consent screen; sendStartIntent also passes it straight to
     * onActivityResult when consent was already given.
     */
    private static final int START_VPN = 6;

    /**
     * Password dialog, created on first use in showPasswordInput and reused afterwards, so its
     * field is cleared each time it opens.
     */
    private CustomerDialog showpassword;
    /**
     * Bubble popup with connection details; built in setVpnInfoPopWindow and shown from the detail
     * arrow.
     */
    private BubblePopupWindow topwindow;
    /**
     * Screen width in pixels, read in bindView before the popup is built, because the popup layout
     * width is taken from it.
     */
    private int windowidth;
    private ImageView setting;
    private FrameLayout contact;
    private FrameLayout chat;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SimpleDraweeView avatar;
    private SwitchButton switchButton;
    //popwindow control
    private TextView service;
    private TextView address;
    private TextView ip;
    private TextView send;
    private TextView received;
    private Chronometer time;
    private ImageView close;
    private Dialog dialog;

    /**
     * One entry per stored profile, in the order the DAO returns them; an entry's index equals its
     * tab position, which the tab listeners rely on.
     */
    private List<PagerDataBean> datas;
    private PrivateVPNViewPagerAdapter pagerAdapter;

    private SwitchButton vpnbutton;
    private TextView status;
    private ImageView detail;
    private ImageView add;
    private FrameLayout bottom;
    /**
     * Id passed to NotificationManager.notify for the disconnect notice; it is not reassigned in
     * this class, so a newer notice replaces an older one still on screen.
     */
    private int notice = 0, lastnotice = 0;

    private DaoSession session;
    private BadgeView badgeView;
    private ImageView chatMsg;

    private LinearLayout serviceContainer;
    /**
     * Index in datas of the profile whose id matches the saved current_profile_id; stays at its
     * previous value when no profile matches.
     */
    private int initPosition;
    private Handler handler;
    private SharedPreferences sharedPreferences;

    /**
     * Password handed in through setPassword; read only when a saved-password profile starts with
     * auto_connect on, and set back to null after every switch-on attempt and on every tab change.
     */
    private String password;
    /**
     * Protocol flags from preferences; both are re-read before each use, so a settings change
     * takes effect on the next profile load or start.
     */
    private boolean gm = false;
    private boolean sm2 = false;

    /**
     * Profile built by setVPNProfile and handed to UUManager.setSM2Profile.
     */
    SM2Profile profile;
    /**
     * Byte copy of derP7B, rebuilt each time setVPNProfile runs.
     */
    byte[] caCertDerBytes;
    /**
     * Certificate data as int literals; each value is narrowed to a byte in setVPNProfile before
     * use.
     */
    int[] derP7B;
    /**
     * Id of the profile selected last time, from preferences; used by setDatas to pick the first
     * tab shown.
     */
    private String profileRecord;


    /**
     * Receives the final result of the SMS dialog: true closes the dialog and reports success,
     * false keeps it open and shows the validation error.
     */
    final UULicense<Boolean> uuLicense = new UULicense<Boolean>() {
        @Override
        public void success(Boolean mode) {
            if (mode) {
                UUUtils.showToast(MainActivity.this, "认证成功");
                if(dialog != null) {
                    dialog.dismiss();
                }
            } else {
                UUUtils.showToast(MainActivity.this, R.string.self_validate_error);
            }
        }

        @Override
        public void error(Boolean aBoolean, Exception e) {
            // The cancel case is told apart only by the text "sms cancel" in the exception's
            // string form; any other failure gets the generic validation message.
            if(e.toString().contains("sms cancel")){
                UUUtils.showToast(MainActivity.this, "短信认证已取消");
            } else {
                // 验证失败
                UUUtils.showToast(MainActivity.this, R.string.self_validate_error);
            }
        }
    };

    /**
     * Result of an SMS resend request: a flag of 1 means sent, any other value reports a failed
     * resend.
     */
    final UULicense<Integer> resendLicense = new UULicense<Integer>() {
        @Override
        public void success(Integer flags) {
            // The Integer is unboxed for the comparison, so a null flag would throw here.
            if (flags == 1) {
                UUUtils.showToast(MainActivity.this, "重发成功");
            } else {
                UUUtils.showToast(MainActivity.this, "重发失败，请稍后再试");
            }
        }

        @Override
        public void error(Integer integer, Exception e) {
            UUUtils.showToast(MainActivity.this, R.string.self_validate_error);
        }
    };

    /**
     * Preference IS_GENERAL, default true; chooses between the contacts-based user lookup and the
     * account-profile lookup, and forces chat and contacts to show.
     */
    private boolean isGeneral;
    private boolean openChat = false;
    private boolean openContact = false;


    private boolean isByHand = true;
    private boolean autoConnect;

    /**
     * Realm flags of the profile whose start failed; set in the start error callback and read
     * again by smsLicense.
     */
    int realmFlags = 0;
    /**
     * Set when a start is tried with an empty password; the start error callback checks it to
     * decide whether to ask for the password.
     */
    boolean remPasswdFlag = false;

    /**
     * Profile captured in the start error callback; smsLicense reads its server, realm and user
     * when it builds the SMS dialog.
     */
    VPNProfile vpnProfile;

    /**
     * Registers for EventBus messages before the layout is set; onDestroy unregisters, so each
     * registration is paired with exactly one removal.
     */
    @Override
    public void setLayout() {
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        // Handler bound to the calling thread's looper; the tab listener uses it to delay fragment
        // refreshes.
        handler = new Handler();
    }

    //申请权限
    private int requestPermission() {
        // Returns 1 when READ_PHONE_STATE is already held or the API level is below 23, and 0 when
        // it had to ask or something threw. The answer to a request arrives later in
        // onRequestPermissionsResult, so a 0 here means the caller must stop and not wait.
        try {
            // Runtime permissions exist only from API 23; older devices were granted the
            // permission at install time.
            if (Build.VERSION.SDK_INT >= 23) {
                int readPhoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                if (readPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return 1;
    }

    //权限未取得的时候
    private void showAuthroizeDialog(Context ctx, String info, DialogInterface.OnDismissListener onDismiss) {
        // Shows a dialog that cannot be cancelled and offers a way back to the permission. The
        // info argument is not read; onDismiss is passed on to the dialog.
        AlertDialog tmpdialog = new AlertDialog.Builder(ctx).create();
        tmpdialog.setIcon(R.mipmap.ic_launcher);
        tmpdialog.setTitle(getString(R.string.hcode_priv_ccn_msg_titile));
        tmpdialog.setMessage(getString(R.string.hcode_priv_ccn_msg_titile_content));
        tmpdialog.setOnDismissListener(onDismiss);
        // True when the user denied once without choosing not to be asked again, so asking again
        // can still show the system prompt; only then is the re-request button added.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
            UUUtils.showToast(MainActivity.this, getString(R.string.hcode_priv_ccn_msg_prohibit_warning));
            tmpdialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.hcode_priv_ccn_msg_auth), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface tmpdialog, int which) {
                    tmpdialog.dismiss();
                    requestPermission();
                }
            });
        } else {
            // No rationale means asking again would be refused silently, so the only route left is
            // the settings button added below.
            UUUtils.showToast(MainActivity.this, getString(R.string.hcode_priv_ccn_msg_not_ask_warning));
        }
        // Added in both branches: opens this app's page in system settings, where the permission
        // can be granted by hand.
        tmpdialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.hcode_priv_ccn_msg_sys_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface tmpdialog, int which) {
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Both back and touches outside are blocked, so the user must pick one of the buttons.
        tmpdialog.setCanceledOnTouchOutside(false);
        tmpdialog.setCancelable(false);
        tmpdialog.show();
    }

    //申请权限结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Reacts only to the phone-state request; an empty grantResults array, which means the
        // request was interrupted, is ignored.
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE: {
                if (grantResults.length != 0) {
                    for (int grantResult : grantResults) {
                        // The first denial found turns the VPN switch off if it is on, shows the
                        // permission dialog, and ends the loop so the dialog appears only once.
                        if (grantResult == PackageManager.PERMISSION_DENIED) {
                            // vpn开启状态下

                            if (vpnbutton.isChecked()) {
                                vpnbutton.toggle(); // 切换找开关状态
                            }

                            showAuthroizeDialog(this, null, null);
                            break;// 一个权限拒绝了

                        }
                    }
                }
            }
        }
    }

    @Override
    public void bindView() {
        // Width in pixels from the default display; must be read before setVpnInfoPopWindow, which
        // sizes the popup from it.
        windowidth = getWindowManager().getDefaultDisplay().getWidth();
        viewPager = (ViewPager) findViewById(R.id.container);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        setting = (ImageView) findViewById(R.id.setting);
        chat = (FrameLayout) findViewById(R.id.chat);
        contact = (FrameLayout) findViewById(R.id.contact);
        add = (ImageView) findViewById(R.id.add);
        vpnbutton = (SwitchButton) findViewById(R.id.switchbtn);
        status = (TextView) findViewById(R.id.status);
        detail = (ImageView) findViewById(R.id.detail);
        bottom = (FrameLayout) findViewById(R.id.bottom);
        chatMsg = (ImageView) findViewById(R.id.chat_msg);
        serviceContainer = (LinearLayout) findViewById(R.id.service_container);
        setVpnInfoPopWindow();
        // Asks for the phone-state permission as soon as the views exist; the result is not used
        // here and the request is repeated before each start.
        requestPermission();


    }

    @Override
    public void initViewValue() {
        // Badge over the chat icon, hidden until a REFRESH_UNREADMSG event reports a count above
        // zero.
        badgeView = new BadgeView(this);
        badgeView.setVisibility(View.GONE);
        badgeView.setTargetView(chatMsg);
        badgeView.setBadgeGravity(53);
        badgeView.setBadgeMargin(0, 15, 15, 0);
        badgeView.setBadgeCount(0);
        datas = new ArrayList<>();
        // Shared preferences owned by the application object; the switch listener, popup switch
        // and tab listener write to or read from the same instance.
        sharedPreferences = ((MainApplication) getApplication()).getSharedPreferences();
        openChat = sharedPreferences.getBoolean("account_service_im", false);
        openContact = sharedPreferences.getBoolean("account_service_mail_list", false);
        // Falls back to the value "cord" when nothing was saved; if no stored profile has that id,
        // setDatas leaves initPosition at 0 and the first tab is used.
        profileRecord = sharedPreferences.getString("current_profile_id", "cord");
        isGeneral = sharedPreferences.getBoolean("IS_GENERAL", true);

        gm = sharedPreferences.getBoolean("gm_protocol", false);
        sm2 = sharedPreferences.getBoolean("gm_sm2", false);

        session = ((MainApplication) getApplication()).getDaoSession();
        // setDatas must fill datas and set initPosition before the adapter is built and before
        // datas.get(initPosition) below, which needs at least one stored profile.
        setDatas();
        pagerAdapter = new PrivateVPNViewPagerAdapter(getSupportFragmentManager(), datas);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Gives ProfileManager the DAO session and the saved id before the pager is moved to the
        // initial tab.
        ProfileManager.getInstance().initProfile(session, profileRecord);
        viewPager.setCurrentItem(initPosition);
        PagerDataBean pagerDataBean = datas.get(initPosition);
        // Builds the SM2 profile for the initial tab now, since switching tabs is the only other
        // place that calls setVPNProfile.
        setVPNProfile(pagerDataBean.getProfilekey());
/*      如果vpn的连接状态不是关闭状态,改变vpn按钮的状态*/
        if (!"CLOSED".equals(UUManager.getInstance().getStatus().getStatus())) {
            vpnbutton.setChecked(true);
        }
        // Example: isGeneral false, openChat true, openContact false gives a visible container and
        // chat entry and a hidden contacts entry; in general mode all three are shown.
        if (openChat || openContact || isGeneral) {
            serviceContainer.setVisibility(View.VISIBLE);
        } else {
            serviceContainer.setVisibility(View.GONE);
        }
        if (openChat || isGeneral) {
            chat.setVisibility(View.VISIBLE);
        } else {
            chat.setVisibility(View.GONE);
        }
        if (openContact || isGeneral) {
            contact.setVisibility(View.VISIBLE);
        } else {
            contact.setVisibility(View.GONE);
        }
        // Loads the avatar and links the chat account; update then checks for a new app version
        // when auto_update is on.
        setUserHead();
        update();
        // Posts to this activity's own subscriber so the badge is filled from the chat SDK's
        // unread count on start.
        EventBus.getDefault().post(new EventBusAction(EventBusAction.REFRESH_UNREADMSG));
    }

    /**
     * Runs only when auto_update is true; both callbacks are empty, so AppUpdate alone decides
     * what the user sees.
     */
    private void update() {
        boolean isAutoUpdate = sharedPreferences.getBoolean("auto_update", false);
        if (isAutoUpdate) {
            AppUpdate appUpdate = new AppUpdate(MainActivity.this);
            appUpdate.update(new HttpInteface() {
                @Override
                public void success(Object success) {

                }

                @Override
                public void error(Object error) {

                }
            });
        }
    }


    /**
     * Makes the chat SDK account match a contacts-mode user, keyed by the user's guid. Already
     * linked to the same guid: only the push mode is set. Linked to a different guid: unlinks
     * first and sets up the new user in the unlink callback. Not linked: sets up the user straight
     * away.
     */
    private void loginBelrazoWithGeneral(final User user) {
        if (MXAccountManager.getInstance().isLinked()) {
            // Compares the contacts guid with the identity the SDK holds; getGuid is known to be
            // non-null because setUserHead checks it before calling.
            if (user.getGuid().equals(MXAccountManager.getInstance().getUserInfo().userIdentity)) {
                MXChatManager.getInstance().setRemoteNotificationType(MXChatManager.PushNotificationType.LONG_CONNECTION);
            } else {
                // setupUser runs inside the unlink callback so the new account is created only
                // after the old one is gone.
                MXAccountManager.getInstance().unlinkAccount(new MXAccountManager.MXAccountUnlinkListener() {
                    @Override
                    public void onUnlinkAccountDone(MXSDKConfig.MXUserInfo mxUserInfo) {
                        MXSDKConfig.MXUserInfo userInfo = new MXSDKConfig.MXUserInfo(user.getGuid(), MXSDKConfig.MXUserIdentityType.IdentityUniqueId);
                        MXSDKConfig.MXProfileInfo mxProfileInfo = new MXSDKConfig.MXProfileInfo(user.getUsername(), "", "");
                        MXChatManager.getInstance().setRemoteNotificationType(MXChatManager.PushNotificationType.LONG_CONNECTION);
                        // Contacts-mode users pass their organisation id, which the
                        // account-profile path below leaves as null.
                        MXAccountManager.getInstance().setupUser(userInfo, mxProfileInfo, user.getOrgid(), null, new MXAccountManager.MXAccountLinkListener() {
                            @Override
                            public void onLinkAccountDone(boolean success) {
                                if (success) {
                                    Log.i(TAG, "Linked to belrazo account successfully.");
                                } else {
                                    Toast.makeText(getBaseContext(), "Failed to setup belrazo user.", Toast.LENGTH_LONG).show();
                                    Log.e(TAG, "Failed to setup belrazo user.");
                                }
                            }
                        });
                    }
                });
            }
        } else {
            // Same setup as the relink branch, without an unlink first because no account is
            // linked.
            MXSDKConfig.MXUserInfo userInfo = new MXSDKConfig.MXUserInfo(user.getGuid(), MXSDKConfig.MXUserIdentityType.IdentityUniqueId);
            MXSDKConfig.MXProfileInfo mxProfileInfo = new MXSDKConfig.MXProfileInfo(user.getUsername(), "", "");
            MXChatManager.getInstance().setRemoteNotificationType(MXChatManager.PushNotificationType.LONG_CONNECTION);
            MXAccountManager.getInstance().setupUser(userInfo, mxProfileInfo, user.getOrgid(), null, new MXAccountManager.MXAccountLinkListener() {
                @Override
                public void onLinkAccountDone(boolean success) {
                    if (success) {
                        Log.i(TAG, "Linked to belrazo account successfully.");
                    } else {
                        Toast.makeText(getBaseContext(), "Failed to setup belrazo user.", Toast.LENGTH_LONG).show();
                        Log.e(TAG, "Failed to setup belrazo user.");
                    }
                }
            });
        }
    }

    /**
     * Account-profile counterpart of loginBelrazoWithGeneral, keyed by the profile's unique id and
     * full name. When chat is off for the account, any linked SDK account is unlinked instead, and
     * nothing happens after the unlink.
     */
    private void loginBelrazoWithNoGeneral(final GetProfileResponseBean.Profile profile) {
        // openChat comes from the account_service_im preference read in initViewValue.
        if (openChat) {
            if (MXAccountManager.getInstance().isLinked()) {
                // A matching unique id means the right account is already linked, so only the
                // long-connection push mode is set again.
                if (profile.getUnique_id().equals(MXAccountManager.getInstance().getUserInfo().userIdentity)) {
                    MXChatManager.getInstance().setRemoteNotificationType(MXChatManager.PushNotificationType.LONG_CONNECTION);
                } else {
                    MXAccountManager.getInstance().unlinkAccount(new MXAccountManager.MXAccountUnlinkListener() {
                        @Override
                        public void onUnlinkAccountDone(MXSDKConfig.MXUserInfo mxUserInfo) {
                            MXSDKConfig.MXUserInfo userInfo = new MXSDKConfig.MXUserInfo(profile.getUnique_id(), MXSDKConfig.MXUserIdentityType.IdentityUniqueId);
                            MXSDKConfig.MXProfileInfo mxProfileInfo = new MXSDKConfig.MXProfileInfo(profile.getFull_name(), "", "");
                            MXChatManager.getInstance().setRemoteNotificationType(MXChatManager.PushNotificationType.LONG_CONNECTION);
                            MXAccountManager.getInstance().setupUser(userInfo, mxProfileInfo, null, null, new MXAccountManager.MXAccountLinkListener() {
                                @Override
                                public void onLinkAccountDone(boolean success) {
                                    if (success) {
                                        Log.i(TAG, "Linked to belrazo account successfully.");
                                    } else {
                                        Toast.makeText(getBaseContext(), "Failed to setup belrazo user.", Toast.LENGTH_LONG).show();
                                        Log.e(TAG, "Failed to setup belrazo user.");
                                    }
                                }
                            });
                        }
                    });
                }
            } else {
                MXSDKConfig.MXUserInfo userInfo = new MXSDKConfig.MXUserInfo(profile.getUnique_id(), MXSDKConfig.MXUserIdentityType.IdentityUniqueId);
                MXSDKConfig.MXProfileInfo mxProfileInfo = new MXSDKConfig.MXProfileInfo(profile.getFull_name(), "", "");
                MXChatManager.getInstance().setRemoteNotificationType(MXChatManager.PushNotificationType.LONG_CONNECTION);
                MXAccountManager.getInstance().setupUser(userInfo, mxProfileInfo, null, null, new MXAccountManager.MXAccountLinkListener() {
                    @Override
                    public void onLinkAccountDone(boolean success) {
                        if (success) {
                            Log.i(TAG, "Linked to belrazo account successfully.");
                        } else {
                            Toast.makeText(getBaseContext(), "Failed to setup belrazo user.", Toast.LENGTH_LONG).show();
                            Log.e(TAG, "Failed to setup belrazo user.");
                        }
                    }
                });
            }
        } else {
            if (!openChat) {
                // The unlink result is ignored, so a failed unlink is not reported to the user.
                if (MXAccountManager.getInstance().isLinked()) {
                    MXAccountManager.getInstance().unlinkAccount(new MXAccountManager.MXAccountUnlinkListener() {
                        @Override
                        public void onUnlinkAccountDone(MXSDKConfig.MXUserInfo mxUserInfo) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Fills the avatar and links the chat account for the signed-in user, asynchronously when no
     * user is cached. Called on start and after every profile add, update or delete.
     */
    private void setUserHead() {
        //获取用户信息
        if (isGeneral) {
            // Contacts mode looks the user up from the VPN profile marked as the user's own in the
            // DAO session.
            ContactsManager.getInstance().getUserInfoByVpnProfile(this, ProfileManager.getInstance().getUserVpnProfile(session), new HttpInteface<ContactsUserResponse>() {
                @Override
                public void success(ContactsUserResponse success) {
                    // Only the first result is used; a null user or a user with no guid leaves the
                    // avatar and the chat link unchanged.
                    User user = success.getDatas().getResults().get(0);
                    if (user != null && user.getGuid() != null) {
                        avatar.setImageURI(user.getAvatar());
                        ContactsManager.getInstance().setUser(user);
                        loginBelrazoWithGeneral(user);
                    }
                }

                @Override
                public void error(ContactsUserResponse error) {

                }
            });
        } else {
            // A cached account profile skips the network request.
            if (UserManager.user != null) {
                avatar.setImageURI(UserManager.user.getAvatar());
            } else {
                UserManager.getInstance().getUserProfile(this, new UserServiceListener<GetProfileResponseBean>() {
                    @Override
                    public void success(GetProfileResponseBean object) {
                        avatar.setImageURI(object.getProfile().getAvatar());
                        // Caches the fetched profile in the static UserManager.user, so later
                        // calls and REFRESH_AVATAR read it without asking again.
                        UserManager.user = object.getProfile();
                        loginBelrazoWithNoGeneral(UserManager.user);
                    }

                    @Override
                    public void error(GetProfileResponseBean object) {

                    }
                }, UserManager.cur_uniqueid);
            }
            // This runs right away only when a profile is cached. Otherwise it runs once the
            // profile request above has returned.
            if (UserManager.user != null) {
                loginBelrazoWithNoGeneral(UserManager.user);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so getIntent returns the newest one, such as the disconnect
        // notice's intent with toStart set.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "VPN STATUS: " + UUManager.getInstance().getStatus().getStatus());
        /*如果VPN正在运行,同步开关按钮的状态*/

        if (!UUManager.getInstance().getStatus().getStatus().equals("RUNNING")) {
            Log.d(TAG, "onResume: NOT RUNNING");
            getIntent();

        } else {
            Log.d(TAG, "onResume: RUNNING, check button status");
            if (!vpnbutton.isChecked()) {
                Log.d(TAG, "onResume: button not checked, setChecked");
                vpnbutton.setChecked(true);

            }
        }
    }

    @Override
    public void todo() {
        //如果掉线,发出断开通知
        UUManager.getInstance().setNotification(new UUNotification() {
            @Override
            public void notificatoin() {
                // The switch is turned off (it may be off already) before the notice is posted,
                // so the UI shows disconnected when the user returns.
                vpnbutton.setChecked(false);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction(Intent.ACTION_ATTACH_DATA);
                // The toStart extra is added to the intent; nothing in this class reads it.
                intent.putExtra("toStart", true);
                // NEW_TASK is needed because the intent is started from a notification, not from
                // an activity; RESET_TASK_IF_NEEDED brings the existing task forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // FLAG_UPDATE_CURRENT reuses the pending intent with request code 0 and replaces
                // its extras with this intent's.
                PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder notification = new NotificationCompat.Builder(getBaseContext()).setContentTitle("VPN已断开，请检查网络连接状态！")
                        .setContentIntent(pendingIntent).setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);
                notificationManager.notify(notice, notification.build());
            }
        });

        // Traffic listeners fill the popup counters; clear resets them to zero, and changed
        // receives bytes first but prints packets first, e.g. changed(3400, 12) shows "12
        // pckts,3400 bytes".
        UUManager.getInstance().addReceiveLiscense(new UUPackageChageLiscense() {
            @Override
            public void clear() {
                received.setText("0 pckts,0 bytes");
            }

            @Override
            public void changed(int bytes, int pckts) {
                received.setText(pckts + " pckts," + bytes + " bytes");
            }
        });
        UUManager.getInstance().addSendLiscense(new UUPackageChageLiscense() {
            @Override
            public void clear() {
                send.setText("0 pckts,0 bytes");
            }

            @Override
            public void changed(int bytes, int pckts) {
                send.setText(pckts + " pckts," + bytes + " bytes");
            }
        });
        // Needs the popup views created by setVpnInfoPopWindow in bindView, otherwise close and
        // switchButton would still be null here.
        bindVpnInfoPopWindowEvent();
        //接入IM的点击事件
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getBaseContext(), BelrazoActivity.class);
                startActivity(intent);
            }
        });
        //popupWindow的点击事件
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only while the status is RUNNING, because the profile, address
                // and clock it reads are taken from the live status.
                UUVpnStatus status = UUManager.getInstance().getStatus();
                //如果VPN连接状态正在运行
                if ("RUNNING".equals(status.getStatus())) {
                    boolean isAutoConnect = sharedPreferences.getBoolean("auto_connect", false);
                    // The popup's switch mirrors the auto_connect preference each time it opens.
                    if (isAutoConnect) {
                        switchButton.setChecked(true);
                    } else {
                        switchButton.setChecked(false);
                    }
                    //初始化popupWindow并设置其动画效果
                    time.setBase(status.getClock_time());
                    // The chronometer counts from the clock time in the status and is stopped
                    // again by the popup's dismiss listener.
                    time.start();
                    service.setText(status.getProfile().getName());
                    ip.setText(status.getConfig().getAddr());
                    address.setText(status.getConfig().getHost());
                    // Anchored above the bottom bar, 20 pixels narrower than the screen; the arrow
                    // rotates from 0 to 180 degrees, and the dismiss listener turns it back.
                    topwindow.show(bottom, Gravity.TOP, windowidth - 20);
                    RoatAnimUtils.startAnimationIn(detail, 0, 180);
                }
            }
        });
        //跳转到个人信息
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), MyProfileActivity.class);
                startActivity(intent);
            }
        });
        //设置按钮
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SettingActivity.class);
                startActivity(intent);
            }
        });
        //通讯录按钮
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ContactsActivity.class);
                startActivity(intent);
            }
        });

        //点击vpn按钮开启vpn
        vpnbutton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Every branch below ends with hideLoading, either at once, in sendStartIntent's
                // refusal path, or in a start or stop callback, so the loading view does not stay
                // up.
                Log.d(TAG, "vpnbutton onCheckedChanged: ");
                showLoading();
                boolean isAutoConnect = sharedPreferences.getBoolean("auto_connect", false);
                if (isChecked) {
                    Log.d(TAG, "isChecked true");
                    // No selected profile means nothing to start, so the switch stays on with no
                    // connection attempt.
                    VPNProfile profile = ProfileManager.getInstance().getProfile();
                    if (profile == null) {
                        hideLoading();
                        return;
                    }
                    // Already running: returns without a second start, so a switch set on by
                    // onResume or a start callback does not restart the tunnel.
                    if (UUManager.getInstance().getStatus().getStatus().equals("RUNNING")) {
                        hideLoading();
                        return;
                    }

                    // Public and company profiles log in with the account's unique id and access
                    // token, not with a username and password.
                    if ("public".equals(profile.getType()) || "company".equals(profile.getType())) {
                        UUManager.getInstance().setUUProfile(new UUProfile(
                                profile.getServer(),
                                profile.getRealm(),
                                profile.getType(),
                                new UUUserInfo(UserManager.cur_uniqueid, UserManager.access_token, true),
                                profile.getName()));
                        sendStartIntent();
                        //本地认证
                    } else if (profile.getIsautopassword() && !isAutoConnect) {
                        // Saved-password profile without auto-connect: starts with an empty
                        // password and sets remPasswdFlag, so the start's error callback opens the
                        // password prompt.
                        remPasswdFlag = true;
                        // 预填一个密码
                        UUManager.getInstance().setUUProfile(new UUProfile(
                                profile.getServer(),
                                profile.getRealm(),
                                new UUUserInfo(profile.getUsername(), ""),
                                profile.getName()));

                        sendStartIntent();
                    } else if (profile.getIsautopassword() &&isAutoConnect){
                        // With auto-connect on, a password supplied through setPassword is used if
                        // it is not blank; otherwise the empty-password route above is taken.
                        if(StringUtils.isBlank(password)){
                            remPasswdFlag = true;
                            // 预填一个密码
                            UUManager.getInstance().setUUProfile(new UUProfile(
                                    profile.getServer(),
                                    profile.getRealm(),
                                    new UUUserInfo(profile.getUsername(), ""),
                                    profile.getName()));

                            sendStartIntent();
                            password = null;
                        } else {
                            // Also writes the supplied password onto the profile object held by
                            // ProfileManager.
                            profile.setPassword(password);

                            UUManager.getInstance().setUUProfile(new UUProfile(
                                    profile.getServer(),
                                    profile.getRealm(),
                                    new UUUserInfo(profile.getUsername(), profile.getPassword()),
                                    profile.getName()));
                            sendStartIntent();
                        }

                    } else if (!profile.getIsautopassword()) {
                        // Profiles without the saved-password option start with the stored
                        // username and password as they are.
                        UUManager.getInstance().setUUProfile(new UUProfile(
                                profile.getServer(),
                                profile.getRealm(),
                                new UUUserInfo(profile.getUsername(), profile.getPassword()),
                                profile.getName()));
                        sendStartIntent();
                    }
                    // The supplied password is cleared after any attempt, so it is used at most
                    // once.
                    password = null;


                } else {
                    Log.d(TAG, "isChecked false");
                    // Turning off an already closed VPN only hides the loading view.
                    if ("CLOSED".equals(UUManager.getInstance().getStatus().getStatus())){
                        Log.d(TAG, "VPN STATUS CLOSED");
                        hideLoading();
                    } else {
                        status.setText(R.string.status_closing);
                        // Both outcomes show the closed state, because after a stop request the
                        // tunnel is treated as down either way.
                        UUManager.getInstance().stop(new UUStopServiceLicense() {
                            @Override
                            public void success(Object o) {
                                hideLoading();
                                detail.setImageResource(R.drawable.icon_up_gray);
                                status.setText(R.string.status_closed);
                            }

                            @Override
                            public void error(Object o) {
                                hideLoading();
                                detail.setImageResource(R.drawable.icon_up_gray);
                                status.setText(R.string.status_closed);
                            }
                        });
                    }

                }
            }
        });
        //添加vpn的事件
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), AddVpnProfileActivity.class);
                startActivity(intent);
            }
        });

        //切换vpn界面
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A new tab drops any supplied password, so it cannot be used for a different
                // profile.
                password = null;
                // The tab position indexes datas directly, which holds because the adapter was
                // built from the same list.
                PagerDataBean profile = datas.get(tab.getPosition());
                setVPNProfile(profile.getProfilekey());
                ProfileManager.getInstance().setProfilekey(profile.getProfilekey());
                ProfileManager.getInstance().setProfile(profile.getProfile());
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("current_profile_id", profile.getProfilekey());
                // commit writes synchronously, so the new current_profile_id is on disk before the
                // fragments refresh.
                edit.commit();
                // Same type test as setDatas, so the cast below matches the fragment class created
                // for this profile.
                if (!"public".equals(profile.getProfile().getType()) && !"company".equals(profile.getProfile().getType())) {
                    final PersonalVPNFragment fragment = (PersonalVPNFragment) datas.get(tab.getPosition()).getFragment();
                    // Only a fragment on screen is refreshed; in that case any running connection
                    // is closed first, since it belongs to the previous profile.
                    if (fragment.isVisible()) {
                        Log.d(TAG, "PersonalVPNFragment is visible!");
                        closeConnect();
                        showLoading();
                        if (!"CLOSED".equals(UUManager.getInstance().getStatus().getStatus())){
                            // If the service has not reached CLOSED yet, the refresh waits 1000 ms
                            // to give the stop time to finish.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    Log.d(TAG, "VPN STATUS NOT CLOSED in MainActivity");
                                    fragment.refresh();
                                }
                            },1000);
                        } else {
                            hideLoading();
                            Log.d(TAG, "VPN STATUS CLOSED in MainActivity");
                            fragment.refresh();
                        }

                    }
                    Log.e(TAG, "Profile Name:" + profile.getProfile().getName());
                } else {
                    final PublicVPNFragment fragment = (PublicVPNFragment) datas.get(tab.getPosition()).getFragment();
                    if (fragment.isVisible()) {
                        closeConnect();
                        showLoading();

                        if (!"CLOSED".equals(UUManager.getInstance().getStatus().getStatus())){
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    fragment.refresh();
                                }
                            },1000);
                        } else {
                            hideLoading();
                            fragment.refresh();
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {


            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab only refreshes its fragment; the connection and saved
                // selection are left alone.
                if (!"public".equals(datas.get(tab.getPosition()).getProfile().getType()) && !"company".equals(datas.get(tab.getPosition()).getProfile().getType())) {

                    ((PersonalVPNFragment) datas.get(tab.getPosition()).getFragment()).refresh();
                } else {
                    ((PublicVPNFragment) datas.get(tab.getPosition()).getFragment()).refresh();
                }
            }
        });
    }

    private void sendStartIntent(){
        // A missing permission shows the closed state and returns; requestPermission has already
        // asked, so the user has to turn the switch on again after granting.
        if (requestPermission() != 1) {
            try {
                hideLoading();
                detail.setImageResource(R.drawable.icon_up_gray);
                status.setText(R.string.status_closed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // VpnService.prepare returns an intent only when the user has not yet approved this
            // app as a VPN; otherwise it returns null.
            Intent intent = android.net.VpnService.prepare(MainActivity.this);
            if (intent != null) {
                startActivityForResult(intent, START_VPN);
            } else {
                // Consent already held, so the consent screen is skipped and the same code path
                // runs as if the user had just approved.
                onActivityResult(START_VPN, RESULT_OK, null);
            }
        }
    }

    @Override
    public void setActionBar() {
        // actionBar comes from BaseActivity; this screen draws its own header instead.
        actionBar.hide();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        Log.e("requestCode", "" + requestCode);

        // Callbacks for the start launched below; built on each call, so each start reports
        // through a fresh instance.
        UUStartServiceLicense<Boolean> uuStartServiceLicense = new UUStartServiceLicense<Boolean>() {
            @Override
            public void success(Boolean aBoolean) {
                hideLoading();
                // A successful start clears the empty-password marker so a later failure does not
                // prompt for a password.
                remPasswdFlag = false;
                status.setText(R.string.status_running);
                if (!vpnbutton.isChecked()) {
                    vpnbutton.setChecked(true);
                }
                detail.setImageResource(R.drawable.icon_up);
            }

            @Override
            public void error(Boolean aBoolean, Exception e) {
                hideLoading();
                status.setText(R.string.status_closed);

                // Error path: reloads the selected profile into fields that smsLicense reads later
                // when it builds the SMS dialog.
                vpnProfile = ProfileManager.getInstance().getProfile();

                realmFlags = vpnProfile.getRealmFlags();

                Log.d(TAG,"MainActivity VPNProfile realmFlags: " + realmFlags);

                // Only the 0x10 bit of the realm flags is tested; e.g. flags 0x13 give 0x13 & 0x10
                // = 0x10 and start the user check, while 0x03 gives 0 and skips it.
                if((realmFlags & 0x00000010) == 0x00000010) {
                    UUManager.getInstance().checkUser(smsLicense,
                            new UUProfile(vpnProfile.getServer(), vpnProfile.getRealm(),
                                    new UUUserInfo(vpnProfile.getUsername(), vpnProfile.getPassword())),
                            MainActivity.this, realmFlags);
                }

                // When the failed start used an empty password, the prompt opens; when it used a
                // real password, the switch is simply turned off.
                if(remPasswdFlag) {
                    showPasswordInput(vpnProfile.getServer(), vpnProfile.getRealm(), vpnProfile.getUsername(), new BaseInterface() {
                        @Override
                        public void success(String success) {
                            // The entered password is passed to a fresh profile and
                            // sendStartIntent runs again, repeating consent and start with it.
                            VPNProfile profile = ProfileManager.getInstance().getProfile();

                            UUManager.getInstance().setUUProfile(new UUProfile(
                                    profile.getServer(),
                                    profile.getRealm(),
                                    new UUUserInfo(profile.getUsername(), success),
                                    profile.getName()));

                            sendStartIntent();
                        }

                        @Override
                        public void error() {

                        }

                        @Override
                        public void hidden() {

                        }
                    });
                } else {
                    if (vpnbutton.isChecked()) {
                        vpnbutton.toggle();
                    }
                }

            }

            @Override
            public void stateChange(Boolean aBoolean, String s) {
                Log.e("MainActivity","state change:" + aBoolean);
                // Any state change reported by the service is treated as closed: the text changes
                // and the switch is turned off if on.
                status.setText(R.string.status_closed);
                if (vpnbutton.isChecked()) {
                    vpnbutton.toggle();
                }
            }
        };

        switch (requestCode) {
            case START_VPN:
                if (resultCode == RESULT_OK) {
                    status.setText(R.string.status_connecting);
                    // Flags are re-read so a change made in settings since the screen opened is
                    // used for this start.
                    gm = sharedPreferences.getBoolean("gm_protocol", false);
                    sm2 = sharedPreferences.getBoolean("gm_sm2", false);
                    // sm2 wins over gm: with both true, the SM2 start runs; the plain start runs
                    // only when both are false.
                    if(sm2) {
                        Log.d(TAG,"start VPN SM2: MainActivity");
                        UUManager.getInstance().startWithSM2(getBaseContext(), uuStartServiceLicense);
                    } else if (gm) {
                        Log.d(TAG,"start VPN GM: MainActivity");
                        UUManager.getInstance().startWithGM(getBaseContext(), uuStartServiceLicense);
                    } else {
                        Log.d(TAG,"start VPN normal: MainActivity");
                        UUManager.getInstance().start(getBaseContext(), uuStartServiceLicense);
                    }
                } else {
                    // The user refused VPN consent, so the switch goes back off.
                    if (vpnbutton.isChecked()) {
                        vpnbutton.toggle();
                    }
                }
                break;
            default:
                // Other request codes go to the parent, which keeps BaseActivity's handling of its
                // own results.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only after the parent teardown; it pairs with the register call in
        // setLayout.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the views and adapter can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusAction msg) {
        switch (msg.getType()) {
            case EventBusAction.ADD_PROFILE:
                Log.d(TAG, "onMessageEvent: ADD_PROFILE");
                // Add, update and delete all rebuild the tabs the same way: tell the adapter,
                // clear and refill datas from the database, reload the header, then notify the
                // adapter; only the value passed to notifyChangeInPosition differs.
                pagerAdapter.notifyChangeInPosition(1);
                // The list object is cleared and refilled in place, because the adapter was given
                // this same list.
                datas.clear();
                setDatas();
                setUserHead();
                pagerAdapter.notifyDataSetChanged();
                break;
            case EventBusAction.UPDATE_PROFILE:
                Log.d(TAG, "onMessageEvent: UPDATE_PROFILE");
                pagerAdapter.notifyChangeInPosition(1);
                datas.clear();
                setDatas();
                setUserHead();
                pagerAdapter.notifyDataSetChanged();
                break;
            case EventBusAction.DELETE_PROFILE:
                pagerAdapter.notifyChangeInPosition(-1);
                datas.clear();
                setDatas();
                setUserHead();
                pagerAdapter.notifyDataSetChanged();
                break;
            case EventBusAction.NONE_PROFILE:
                // No profile left: opens the login screen and finishes this one.
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case EventBusAction.REFRESH_AVATAR:
                // Reads the avatar from the user cached by setUserHead for the current mode.
                if (isGeneral) {
                    avatar.setImageURI(ContactsManager.getInstance().getUser().getAvatar());
                } else {
                    avatar.setImageURI(UserManager.user.getAvatar());
                }
                break;
            case EventBusAction.REFRESH_UNREADMSG:
                int msgs = MXChatManager.getInstance().getTotalNumberOfUnreadMessages();
                // A count of zero or less hides the badge; e.g. 3 unread shows a badge reading 3.
                if (msgs > 0) {
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setBadgeCount(msgs);
                } else {
                    badgeView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Result of the user check started in the start error callback: a flag of 1 with the 0x10
     * realm bit opens the SMS dialog, 1 without it counts as passed, anything else shows the
     * validation error.
     */
    UULicense<Integer> smsLicense = new UULicense<Integer>() {
        @Override
        public void success(Integer flags) {
            if (flags == 1) {
                if((realmFlags & 0x00000010) == 0x00000010) {

                    // The dialog gets both license callbacks, so its resend and its final result
                    // report to resendLicense and uuLicense.
                    dialog = SMSAuthDialog.newInstance(MainActivity.this, resendLicense, uuLicense,
                            new UUProfile(vpnProfile.getServer(), vpnProfile.getRealm(),
                                    new UUUserInfo(vpnProfile.getUsername(), vpnProfile.getPassword())), realmFlags);
                    dialog.show();

                    Window dialogWindow = dialog.getWindow();
                    WindowManager m = MainActivity.this.getWindowManager();
                    Display d = m.getDefaultDisplay();
                    WindowManager.LayoutParams p = dialogWindow.getAttributes();
                    // Widens the dialog after show to 80% of the display width, e.g. 1080 px gives
                    // 864 px; the window attributes are set after show here.
                    p.width = (int) (d.getWidth() * 0.8);
                    dialogWindow.setAttributes(p);

                } else {
                    // No SMS step for this realm, so success is reported directly, which also
                    // dismisses any open SMS dialog.
                    uuLicense.success(true);
                }
            } else {

                UUUtils.showToast(MainActivity.this, R.string.self_validate_error);
            }
        }

        @Override
        public void error(Integer integer, Exception e) {
            UUUtils.showToast(MainActivity.this, R.string.self_validate_error);
        }
    };

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long mExitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two presses within 2000 ms exit: e.g. a press at 10000 ms with mExitTime 0 shows the
            // hint and stores 10000, and a press at 11500 ms finishes.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, R.string.self_repress_to_exit, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Back is consumed in both cases, so the parent's default back handling never runs.
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Turns the switch on when auto_connect is true and the switch is off, and records that the
     * start was not done by hand.
     */
    public void autoConnect() {
        boolean autoconnect = sharedPreferences.getBoolean("auto_connect", false);
        Log.e(TAG, "autoconnect: " + autoconnect);
        if (autoconnect) {
            if (!vpnbutton.isChecked()) {
                Log.d(TAG, "vpnbutton.toggle()");
                isByHand = false;
                vpnbutton.toggle();
            }
        }
    }

    /**
     * Turns the switch off only if it is on; the tab listener calls it before showing another
     * profile.
     */
    public void closeConnect() {
        if (vpnbutton.isChecked()) {
            vpnbutton.toggle();
        }

    }

    /**
     * Asks for a password, checks it with UUManager.checkUser using realm flags 0, and passes it
     * to baseInterface.success only when the check returns 1. A failed check or an error turns the
     * switch off.
     */
    public void showPasswordInput(final String server, final String realm, final String username, final BaseInterface baseInterface) {

        // Clears the marker at once, so a failure of the retried start does not open this prompt a
        // second time.
        remPasswdFlag = false;
        hideLoading();
        Log.d(TAG,"showPasswordInput, hide Loading");
        if (showpassword == null) {
            showpassword = new CustomerDialog(this, getWindowManager());
        }


        UULicense<Boolean> uuLicense = new UULicense<Boolean>() {
            @Override
            public void success(Boolean mode) {
                if (mode) {
                    baseInterface.success(password);


                } else {
                    baseInterface.error();
                }
            }

            @Override
            public void error(Boolean aBoolean, Exception e) {
                baseInterface.error();
            }
        };

        final EditText editText = showpassword.getPassword();
        // The reused dialog keeps its text between uses, so the field is emptied before each show.
        editText.getText().clear();
        showpassword.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showpassword.dismiss();

                // Local value trimmed of surrounding spaces; it shadows the password field, which
                // this listener does not change.
                final String password = editText.getText().toString().trim();

                UUProfile uuProfile = new UUProfile(server, realm, new UUUserInfo(username, password));

                UUManager.getInstance().checkUser(new UULicense<Integer>() {
                                                      @Override
                                                      public void success(Integer flags) {
                                                          if(flags == 1){
                                                              // Only a checked password reaches the caller, which
                                                              // starts the VPN again with it.
                                                              baseInterface.success(password);
                                                          } else {
                                                              UUUtils.showToast(MainActivity.this.getBaseContext(), R.string.self_username_or_password_error);
                                                              hideLoading();
                                                              if(vpnbutton.isChecked()) {
                                                                  vpnbutton.toggle();
                                                              }
                                                          }
                                                      }

                                                      @Override
                                                      public void error(Integer integer, Exception e) {
                                                          UUUtils.showToast(MainActivity.this.getBaseContext(), R.string.self_validate_error);
                                                          hideLoading();
                                                          if(vpnbutton.isChecked()) {
                                                              vpnbutton.toggle();
                                                          }
                                                      }
                                                  },
                        uuProfile, MainActivity.this.getBaseContext(), 0);
            }
        });
        showpassword.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showpassword.dismiss();
                // Cancel turns the switch off unless the tunnel is already running, then reports
                // an error to the caller.
                if (vpnbutton.isChecked() && !"RUNNING".equals(UUManager.getInstance().getStatus().getStatus())) {
                    vpnbutton.toggle();
                }
                baseInterface.error();
            }
        });
        // Dismissal by any route reaches hidden, including after the positive and negative
        // buttons, which dismiss first.
        showpassword.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                baseInterface.hidden();
            }
        });
        showpassword.show();
    }

    /**
     * Appends one tab entry per stored profile to datas without clearing it, so callers clear it
     * first when rebuilding.
     */
    private void setDatas() {
        List<VPNProfile> profiles = session.getVPNProfileDao().loadAll();
        int position = 0;
        for (VPNProfile profile : profiles) {
            PagerDataBean data = null;
            // Public and company profiles get the public fragment; every other type gets the
            // personal fragment, which the tab listeners' casts depend on.
            if ("public".equals(profile.getType()) || "company".equals(profile.getType())) {
                data = new PagerDataBean(PublicVPNFragment.newInstance(profile), profile.getId(), profile);
            } else {
                data = new PagerDataBean(PersonalVPNFragment.newInstance(profile), profile.getId(), profile);
            }

            // On duplicate ids the last match wins, since later positions overwrite initPosition.
            if (data.getProfilekey().equals(profileRecord)) {
                initPosition = position;
            }
            position++;
            this.datas.add(data);

        }
    }

    private void setVPNProfile(String profileId) {

        // Preferences decide which of the two builds runs, so changing gm_sm2 changes the next
        // profile load.
        gm = sharedPreferences.getBoolean("gm_protocol", false);

        sm2 = sharedPreferences.getBoolean("gm_sm2", false);

        if(sm2) {
            derP7B = new int[]{
                    0x30, 0x82, 0x01, 0x98, 0x06, 0x09, 0x2A, 0x86, 0x48, 0x86, 0xF7, 0x0D, 0x01, 0x07, 0x02, 0xA0,
                    0x82, 0x01, 0x89, 0x30, 0x82, 0x01, 0x85, 0x02, 0x01, 0x01, 0x31, 0x00, 0x30, 0x0B, 0x06, 0x09,
                    0x2A, 0x86, 0x48, 0x86, 0xF7, 0x0D, 0x01, 0x07, 0x01, 0xA0, 0x82, 0x01, 0x6D, 0x30, 0x82, 0x01,
                    0x69, 0x30, 0x82, 0x01, 0x10, 0xA0, 0x03, 0x02, 0x01, 0x02, 0x02, 0x02, 0x00, 0xFF, 0x30, 0x0A,
                    0x06, 0x08, 0x2A, 0x81, 0x1C, 0xCF, 0x55, 0x01, 0x83, 0x75, 0x30, 0x0D, 0x31, 0x0B, 0x30, 0x09,
                    0x06, 0x03, 0x55, 0x04, 0x03, 0x0C, 0x02, 0x43, 0x41, 0x30, 0x1E, 0x17, 0x0D, 0x31, 0x37, 0x30,
                    0x36, 0x32, 0x30, 0x30, 0x36, 0x32, 0x35, 0x32, 0x33, 0x5A, 0x17, 0x0D, 0x32, 0x30, 0x30, 0x34,
                    0x30, 0x39, 0x30, 0x36, 0x32, 0x35, 0x32, 0x33, 0x5A, 0x30, 0x0D, 0x31, 0x0B, 0x30, 0x09, 0x06,
                    0x03, 0x55, 0x04, 0x03, 0x0C, 0x02, 0x43, 0x41, 0x30, 0x59, 0x30, 0x13, 0x06, 0x07, 0x2A, 0x86,
                    0x48, 0xCE, 0x3D, 0x02, 0x01, 0x06, 0x08, 0x2A, 0x81, 0x1C, 0xCF, 0x55, 0x01, 0x82, 0x2D, 0x03,
                    0x42, 0x00, 0x04, 0xF8, 0x03, 0x23, 0xDF, 0xB0, 0x8C, 0x7D, 0x2C, 0xBC, 0x31, 0xF5, 0xA4, 0x1A,
                    0xF9, 0x33, 0x6F, 0x58, 0xF6, 0x17, 0xA7, 0x0E, 0x4D, 0x6F, 0x58, 0x0E, 0xA8, 0x5C, 0x0D, 0xED,
                    0xC9, 0xF1, 0x7D, 0x32, 0x1C, 0xE9, 0xE2, 0x4D, 0xE9, 0x3A, 0x87, 0x1D, 0xE5, 0x02, 0x9B, 0x25,
                    0xFA, 0xFD, 0xAD, 0xAE, 0xBC, 0x23, 0x99, 0x73, 0x4D, 0x58, 0x21, 0x48, 0x3F, 0x00, 0x73, 0x46,
                    0xC0, 0x13, 0x94, 0xA3, 0x60, 0x30, 0x5E, 0x30, 0x0F, 0x06, 0x03, 0x55, 0x1D, 0x13, 0x01, 0x01,
                    0xFF, 0x04, 0x05, 0x30, 0x03, 0x01, 0x01, 0xFF, 0x30, 0x1D, 0x06, 0x03, 0x55, 0x1D, 0x0E, 0x04,
                    0x16, 0x04, 0x14, 0x1F, 0x62, 0x5D, 0xE3, 0xFB, 0x45, 0x0C, 0x70, 0xF0, 0xFF, 0x71, 0x13, 0x90,
                    0x3E, 0x04, 0x75, 0x06, 0x19, 0xD2, 0xE3, 0x30, 0x1F, 0x06, 0x03, 0x55, 0x1D, 0x23, 0x04, 0x18,
                    0x30, 0x16, 0x80, 0x14, 0x1F, 0x62, 0x5D, 0xE3, 0xFB, 0x45, 0x0C, 0x70, 0xF0, 0xFF, 0x71, 0x13,
                    0x90, 0x3E, 0x04, 0x75, 0x06, 0x19, 0xD2, 0xE3, 0x30, 0x0B, 0x06, 0x03, 0x55, 0x1D, 0x0F, 0x04,
                    0x04, 0x03, 0x02, 0x01, 0xFE, 0x30, 0x0A, 0x06, 0x08, 0x2A, 0x81, 0x1C, 0xCF, 0x55, 0x01, 0x83,
                    0x75, 0x03, 0x47, 0x00, 0x30, 0x44, 0x02, 0x20, 0x0E, 0xE4, 0x59, 0xF7, 0xB2, 0xA1, 0x66, 0x26,
                    0xEE, 0x4F, 0x9F, 0xEF, 0x9B, 0x55, 0x57, 0x58, 0x22, 0xC9, 0xE9, 0xFA, 0xF8, 0x8D, 0xF6, 0x8F,
                    0x25, 0xA8, 0x17, 0xC2, 0x28, 0x19, 0xB4, 0x8E, 0x02, 0x20, 0x2E, 0xD7, 0xCF, 0xB0, 0xD1, 0xC9,
                    0x19, 0xCA, 0x87, 0x3C, 0x3D, 0xA1, 0x9D, 0x06, 0x68, 0xAA, 0xAE, 0x63, 0x92, 0x24, 0x76, 0xB3,
                    0xA6, 0xA5, 0x90, 0xAA, 0xD5, 0x44, 0xC1, 0x83, 0xCA, 0xE4, 0x31, 0x00,
            };

            try {
                // Each int is narrowed with a byte cast, keeping the low 8 bits, e.g. 0xF7 becomes
                // -9; a fresh array is built on each call.
                caCertDerBytes = new byte[derP7B.length];
                for (int i = 0; i < derP7B.length; i++) {
                    caCertDerBytes[i] = (byte) derP7B[i];
                }
                Certificate ca = new Certificate(caCertDerBytes);

                // The hardware provider is given the package name, initialised, queried and
                // PIN-checked in that order before CertificateOperateImp wraps it.
                CertificateOperateProviderHard.INSTANCE.initPackageName(getPackageName());
                CertificateOperateProviderHard.INSTANCE.initInstance();
                CertificateOperateProviderHard.INSTANCE.getUserName();
                CertificateOperateProviderHard.INSTANCE.verifyPin("<PIN>");

                CertificateOperateImp certificateOperate = new CertificateOperateImp(CertificateOperateProviderHard.INSTANCE);

                // Loads the profile by id; server and username are trimmed before use. An
                // exception thrown before setSM2Profile leaves UUManager with whatever profile it
                // held before.
                VPNProfile vpnProfile = session.getVPNProfileDao().load(profileId);
                // This build passes the certificate operator and no password.
                profile = new SM2Profile(vpnProfile.getServer().trim(), vpnProfile.getRealm(), vpnProfile.getUsername().trim(), ca, certificateOperate);
                UUManager.getInstance().setSM2Profile(profile);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            derP7B = new int[] {
                    0x30, 0x82, 0x01, 0x98, 0x06, 0x09, 0x2A, 0x86, 0x48, 0x86, 0xF7, 0x0D, 0x01, 0x07, 0x02, 0xA0,
                    0x82, 0x01, 0x89, 0x30, 0x82, 0x01, 0x85, 0x02, 0x01, 0x01, 0x31, 0x00, 0x30, 0x0B, 0x06, 0x09,
                    0x2A, 0x86, 0x48, 0x86, 0xF7, 0x0D, 0x01, 0x07, 0x01, 0xA0, 0x82, 0x01, 0x6D, 0x30, 0x82, 0x01,
                    0x69, 0x30, 0x82, 0x01, 0x10, 0xA0, 0x03, 0x02, 0x01, 0x02, 0x02, 0x02, 0x00, 0xFF, 0x30, 0x0A,
                    0x06, 0x08, 0x2A, 0x81, 0x1C, 0xCF, 0x55, 0x01, 0x83, 0x75, 0x30, 0x0D, 0x31, 0x0B, 0x30, 0x09,
                    0x06, 0x03, 0x55, 0x04, 0x03, 0x0C, 0x02, 0x43, 0x41, 0x30, 0x1E, 0x17, 0x0D, 0x31, 0x37, 0x30,
                    0x36, 0x32, 0x30, 0x30, 0x36, 0x32, 0x35, 0x32, 0x33, 0x5A, 0x17, 0x0D, 0x32, 0x30, 0x30, 0x34,
                    0x30, 0x39, 0x30, 0x36, 0x32, 0x35, 0x32, 0x33, 0x5A, 0x30, 0x0D, 0x31, 0x0B, 0x30, 0x09, 0x06,
                    0x03, 0x55, 0x04, 0x03, 0x0C, 0x02, 0x43, 0x41, 0x30, 0x59, 0x30, 0x13, 0x06, 0x07, 0x2A, 0x86,
                    0x48, 0xCE, 0x3D, 0x02, 0x01, 0x06, 0x08, 0x2A, 0x81, 0x1C, 0xCF, 0x55, 0x01, 0x82, 0x2D, 0x03,
                    0x42, 0x00, 0x04, 0xF8, 0x03, 0x23, 0xDF, 0xB0, 0x8C, 0x7D, 0x2C, 0xBC, 0x31, 0xF5, 0xA4, 0x1A,
                    0xF9, 0x33, 0x6F, 0x58, 0xF6, 0x17, 0xA7, 0x0E, 0x4D, 0x6F, 0x58, 0x0E, 0xA8, 0x5C, 0x0D, 0xED,
                    0xC9, 0xF1, 0x7D, 0x32, 0x1C, 0xE9, 0xE2, 0x4D, 0xE9, 0x3A, 0x87, 0x1D, 0xE5, 0x02, 0x9B, 0x25,
                    0xFA, 0xFD, 0xAD, 0xAE, 0xBC, 0x23, 0x99, 0x73, 0x4D, 0x58, 0x21, 0x48, 0x3F, 0x00, 0x73, 0x46,
                    0xC0, 0x13, 0x94, 0xA3, 0x60, 0x30, 0x5E, 0x30, 0x0F, 0x06, 0x03, 0x55, 0x1D, 0x13, 0x01, 0x01,
                    0xFF, 0x04, 0x05, 0x30, 0x03, 0x01, 0x01, 0xFF, 0x30, 0x1D, 0x06, 0x03, 0x55, 0x1D, 0x0E, 0x04,
                    0x16, 0x04, 0x14, 0x1F, 0x62, 0x5D, 0xE3, 0xFB, 0x45, 0x0C, 0x70, 0xF0, 0xFF, 0x71, 0x13, 0x90,
                    0x3E, 0x04, 0x75, 0x06, 0x19, 0xD2, 0xE3, 0x30, 0x1F, 0x06, 0x03, 0x55, 0x1D, 0x23, 0x04, 0x18,
                    0x30, 0x16, 0x80, 0x14, 0x1F, 0x62, 0x5D, 0xE3, 0xFB, 0x45, 0x0C, 0x70, 0xF0, 0xFF, 0x71, 0x13,
                    0x90, 0x3E, 0x04, 0x75, 0x06, 0x19, 0xD2, 0xE3, 0x30, 0x0B, 0x06, 0x03, 0x55, 0x1D, 0x0F, 0x04,
                    0x04, 0x03, 0x02, 0x01, 0xFE, 0x30, 0x0A, 0x06, 0x08, 0x2A, 0x81, 0x1C, 0xCF, 0x55, 0x01, 0x83,
                    0x75, 0x03, 0x47, 0x00, 0x30, 0x44, 0x02, 0x20, 0x0E, 0xE4, 0x59, 0xF7, 0xB2, 0xA1, 0x66, 0x26,
                    0xEE, 0x4F, 0x9F, 0xEF, 0x9B, 0x55, 0x57, 0x58, 0x22, 0xC9, 0xE9, 0xFA, 0xF8, 0x8D, 0xF6, 0x8F,
                    0x25, 0xA8, 0x17, 0xC2, 0x28, 0x19, 0xB4, 0x8E, 0x02, 0x20, 0x2E, 0xD7, 0xCF, 0xB0, 0xD1, 0xC9,
                    0x19, 0xCA, 0x87, 0x3C, 0x3D, 0xA1, 0x9D, 0x06, 0x68, 0xAA, 0xAE, 0x63, 0x92, 0x24, 0x76, 0xB3,
                    0xA6, 0xA5, 0x90, 0xAA, 0xD5, 0x44, 0xC1, 0x83, 0xCA, 0xE4, 0x31, 0x00,
            };

            try {
                caCertDerBytes = new byte[derP7B.length];
                for (int i = 0; i < derP7B.length; i++) {
                    caCertDerBytes[i] = (byte) derP7B[i];
                }
                Certificate ca = new Certificate(caCertDerBytes);

                VPNProfile vpnProfile = session.getVPNProfileDao().load(profileId);
                String server = vpnProfile.getServer().trim();
                String realm = vpnProfile.getRealm();
                String username = vpnProfile.getUsername().trim();
                String pwd = vpnProfile.getPassword();

                // This build passes the stored password with the certificate and false, and no
                // certificate operator.
                profile = new SM2Profile(server, realm, username, pwd, ca, false);
                UUManager.getInstance().setSM2Profile(profile);

            } catch (Exception e) {
            }

        }
    }

    private void setVpnInfoPopWindow() {
        // Builds the popup once; bindVpnInfoPopWindowEvent attaches its listeners later, and the
        // detail arrow fills and shows it.
        topwindow = new BubblePopupWindow(this);
        View bubbleView = getLayoutInflater().inflate(R.layout.vpn_info, null);
        switchButton = (SwitchButton) bubbleView.findViewById(R.id.pop_switch);
        service = (TextView) bubbleView.findViewById(R.id.pop_service_name);
        address = (TextView) bubbleView.findViewById(R.id.pop_host_ip);
        ip = (TextView) bubbleView.findViewById(R.id.pop_ip);
        send = (TextView) bubbleView.findViewById(R.id.pop_send);
        received = (TextView) bubbleView.findViewById(R.id.pop_receive);
        time = (Chronometer) bubbleView.findViewById(R.id.pop_vpn_runtime);
        close = (ImageView) bubbleView.findViewById(R.id.pop_close);
        // Sized to the full screen width read in bindView, with height fitted to its content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(windowidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        bubbleView.setLayoutParams(params);
        topwindow.setAnimationStyle(R.style.VpnInfoAnimation);
        topwindow.setBubbleView(bubbleView);
    }

    private void bindVpnInfoPopWindowEvent() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topwindow.dismiss();
            }
        });
        // The popup switch writes auto_connect straight away with a synchronous commit; the main
        // switch listener reads it on the next change.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                if (isChecked) {
                    edit.putBoolean("auto_connect", true);
                } else {
                    edit.putBoolean("auto_connect", false);
                }
                edit.commit();
            }

        });
        // Stops the runtime clock and turns the arrow back from 180 to 0 degrees, however the
        // popup was closed.
        topwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                time.stop();
                RoatAnimUtils.startAnimationOut(detail, 180, 0);
            }
        });
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Replaces the handler the tab listener posts delayed refreshes to; later delays go to the new
     * one.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The value is read only on the saved-password auto-connect path of the switch listener, and
     * is set back to null after the next switch-on attempt or tab change.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
