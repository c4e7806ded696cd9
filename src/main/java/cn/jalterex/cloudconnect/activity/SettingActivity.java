/*
 * Settings screen. It shows four boolean preferences on switches (auto_connect, auto_update,
 * gm_protocol, gm_sm2, each defaulting to false) and writes each change back at once with commit.
 * It also offers an update check and a link to the VPN profile list. Users whose stored IS_GENERAL
 * flag is false also get logout and password change. The activity registers with EventBus when its
 * layout is set, unregisters in onDestroy, and finishes itself when a NONE_PROFILE event arrives.
 */
package cn.jalterex.cloudconnect.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.application.AppManager;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.bean.EventBusAction;
import cn.jalterex.cloudconnect.inteface.HttpInteface;
import cn.jalterex.cloudconnect.tools.AppUpdate;
import cn.jalterex.cloudconnect.tools.UUUtils;
import cn.jalterex.uuspeed.manager.UUManager;
import cn.jalterex.uuspeed.manager.UUStopServiceLicense;

import com.suke.widget.SwitchButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置界面，所有的设置基本配置都放在这里面，包括：
 * 1、vpn列表管理
 * 2、是否使用国密算法
 * 3、是否使用国密SM2标准
 * 4、是否自动重连
 * 5、是否自动更新
 * 6、版本号显示
 * 7、退出登录，点击退出登录，清除持久化信息和Vpn列表信息
 * 8、修改密码
 * 9、检查更新
 */
public class SettingActivity extends BaseActivity {

    private SharedPreferences sharedPreferences;//存放所有的参数信息

    //各种配置选择
    private FrameLayout profilelist;//vpn列表
    private SwitchButton autoconnect;//是否自动重连选择器
    private SwitchButton autoupdate;//是否自动升级按钮
    private SwitchButton gm;//是否使用国密算法选择器

    private SwitchButton sm2;//是否使用国密SM2标准选择器

    private TextView version;//版本号
    private TextView logout;//退出登录
    private TextView checkUpdate;//检查版本更新
    private TextView deviceInfo;//获取机器标识信息
    private FrameLayout multifyPassword;//修改密码

    /**
     * 设置布局
     */
    @Override
    public void setLayout() {
        // Registering here lets onMessageEvent receive events from this point on. onDestroy
        // removes the registration.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_setting);
    }

    /**
     * 设置动作栏目
     */
    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop_with_menu);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        title.setText(R.string.action_sys_setting);//标题为系统设置
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);//设置为显示定制的Action Bar
        actionBar.setDisplayHomeAsUpEnabled(true);//设置是否启用返回按钮
    }

    /**
     * 绑定控件
     */
    @Override
    public void bindView() {
        super.bindView();
        checkUpdate = (TextView) findViewById(R.id.checkupdate);
        profilelist = (FrameLayout) findViewById(R.id.profilelist);
        autoconnect = (SwitchButton) findViewById(R.id.autoConnect);
        autoupdate = (SwitchButton) findViewById(R.id.autoUpdate);
        gm = (SwitchButton) findViewById(R.id.gm);
        sm2 = (SwitchButton) findViewById(R.id.sm2);
        version = (TextView) findViewById(R.id.version);
        logout = (TextView) findViewById(R.id.logout);
        deviceInfo = (TextView) findViewById(R.id.deviceInfo);
        multifyPassword= (FrameLayout) findViewById(R.id.multify_password);
    }

    /**
     * 初始化控件上显示的内容
     */
    @Override
    public void initViewValue() {
        sharedPreferences = ((MainApplication) getApplication()).getSharedPreferences();
        // Missing keys default to false, so with nothing stored all four switches show as off.
        boolean autoconnectischeck = sharedPreferences.getBoolean("auto_connect", false);
        boolean autoupdateischeck = sharedPreferences.getBoolean("auto_update", false);
        boolean gmischeck = sharedPreferences.getBoolean("gm_protocol", false);
        boolean sm2ischeck = sharedPreferences.getBoolean("gm_sm2", false);
        autoconnect.setChecked(autoconnectischeck);
        autoupdate.setChecked(autoupdateischeck);
        gm.setChecked(gmischeck);
        sm2.setChecked(sm2ischeck);
        version.setText(UUUtils.getVersion(this));
    }

    /**
     * 设置各种事件的处理
     * 检查版本更新、退出登录、修改密码、Vpn列表管理
     * 自动重连、自动更新、国密模式、SM2模式的切换
     */
    @Override
    public void todo(){
        checkUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // AppUpdate reports through the listener. A non-null success value is cast to int
                // and used as the string resource id for the toast.
                AppUpdate appUpdate=new AppUpdate(SettingActivity.this);
                appUpdate.update(new HttpInteface() {
                    @Override
                    public void success(Object success) {
                        hideLoading();
                        if(success!=null){
                            Toast.makeText(SettingActivity.this,(int)success,Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(Object error) {
                        hideLoading();
                    }
                });
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out with UserManager, then wipes every stored preference and deletes all
                // VPNProfile rows. Clearing the preferences also removes IS_GENERAL and the four
                // switch keys.
                UserManager.getInstance().logout(getBaseContext());
                // commit writes synchronously, so the cleared preferences are saved before the
                // activities are closed and the login screen opens.
                sharedPreferences.edit().clear().commit();
                MainApplication application = (MainApplication) getApplication();
                application.getDaoSession().getVPNProfileDao().deleteAll();
                // AppManager.finishAllActivity is called first; the login screen is started only
                // after it.
                AppManager.finishAllActivity();

                Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                startActivity(intent);
                //关闭UU加速器
                UUManager.getInstance().stop(new UUStopServiceLicense() {
                    @Override
                    public void success(Object object) {

                    }

                    @Override
                    public void error(Object object) {

                    }
                });
            }
        });
        multifyPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getBaseContext(),MultifyPasswordActivity.class);
                startActivity(intent);
            }
        });

        //判断用户是否是企业用户
        boolean isGeneral=sharedPreferences.getBoolean("IS_GENERAL",true);
        // If the flag is missing the user counts as general, so logout and password change stay
        // hidden.
        if(isGeneral){//默认是普通用户，退出登录，修改密码的选项都是隐藏的
            logout.setVisibility(View.GONE);
            multifyPassword.setVisibility(View.GONE);
        }else{//退出登录，修改密码的选项都是显示的
            logout.setVisibility(View.VISIBLE);
            multifyPassword.setVisibility(View.VISIBLE);
        }


        // Opens VpnProfileListActivity on top of this screen without asking for a result.
        profilelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//进入Vpn列表
                Intent intent=new Intent(getBaseContext(),VpnProfileListActivity.class);
                startActivity(intent);
            }
        });

        //是否自动重连
        autoconnect.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Each switch listener writes only its own key, synchronously with commit. These
                // are the same keys initViewValue reads back, so the switch state survives
                // reopening the screen.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("auto_connect", isChecked);
                editor.commit();
            }
        });
        autoupdate.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("auto_update", isChecked);
                editor.commit();
            }
        });

        //是否使用国密算法
        gm.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("gm_protocol", isChecked);
                editor.commit();
            }
        });

        //是否使用国密sm2算法
        sm2.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("gm_sm2", isChecked);
                editor.commit();
            }
        });
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver this on the main thread even when the event is posted
     * from another thread, so calling finish here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusAction action) {
        switch(action.getType()){
            // NONE_PROFILE closes this screen. Other event types are ignored.
            case EventBusAction.NONE_PROFILE:
                finish();
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in setLayout. Without it EventBus would keep a reference to
        // this activity and keep delivering events after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
