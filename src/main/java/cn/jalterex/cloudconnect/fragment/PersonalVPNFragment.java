/*
 * Shows the applications a VPN profile offers as a four-column grid, filled on pull-to-refresh. A
 * refresh runs StartVpnTask and then requests the app list from UUManager. The request goes by
 * SM2, by GM, or with the profile's credentials, picked by the "gm_sm2" and "gm_protocol"
 * preferences. When the profile auto-enters its password, the list is requested before the task,
 * and a failure opens a password prompt. The shared license callback rebuilds data into class
 * headers and app items and redraws the grid. On a failed load with realm flag 0x10, it checks the
 * user again, which can open the SMS dialog; a passed check refreshes once more.
 */
package cn.jalterex.cloudconnect.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.activity.MainActivity;
import cn.jalterex.cloudconnect.adapter.AppItemAdapter;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.bean.AppItemBean;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.inteface.BaseInterface;
import cn.jalterex.cloudconnect.inteface.FragmentRefreshInterface;
import cn.jalterex.cloudconnect.tasks.StartVpnTask;
import cn.jalterex.cloudconnect.tools.UUUtils;
import cn.jalterex.cloudconnect.widgets.dialog.SMSAuthDialog;
import cn.jalterex.cloudconnect.widgets.recycleview.PullToRefreshRecycleView;
import cn.jalterex.uuspeed.bean.SM2Profile;
import cn.jalterex.uuspeed.bean.UUApp;
import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.bean.UUUserInfo;
import cn.jalterex.uuspeed.manager.UUAppType;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.manager.UUManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor that takes a VPNProfile sets profile, realmFlags and data, and keeps the
 * profile's id in the arguments; a fragment the system builds again with the no-argument
 * constructor loads its profile by that id in onCreate.
 */
@SuppressLint("ValidFragment")
public class PersonalVPNFragment extends Fragment {
    private static final String TAG = "PrivateVPN";
    /**
     * Rows for the adapter, mixing class headers (TEXT_TYPE) and apps (APP_TYPE); the license
     * callback clears and refills this list and then notifies the adapter.
     */
    private List<AppItemBean> data;
    private PullToRefreshRecycleView recyclerView;
    private AppItemAdapter adapter;
    /**
     * SMS dialog last opened by smsLicense; uuLicense dismisses it after a passed check.
     */
    private Dialog dialog;
    private VPNProfile profile;
    private SharedPreferences sharedPreferences;
    /**
     * Set by setUserVisibleHint; onCreateView refreshes at once only when it is true.
     */
    protected boolean isVisible;
    private SM2Profile sm2Profile = UUManager.getInstance().getSm2Profile();
    /**
     * Realm flags of the profile, zero when none was loaded; bit 0x10 decides whether a failed
     * load checks the user again and whether a passed check opens the SMS dialog.
     */
    private int realmFlags = 0;

    /**
     * Receives the final app list of every refresh path, either directly from UUManager or from
     * the StartVpnTask callback.
     */
    private UULicense<List<UUApp>> license = new UULicense<List<UUApp>>() {
        @Override
        public void success(List<UUApp> uuApps) {
            // Refilled from scratch so repeated refreshes do not stack rows.
            data.clear();
            // Class of the last header written; a server-type app resets it, so the next regular
            // app starts a new header.
            String type="";
            Log.e(TAG, "" + uuApps.size());
            // Example: apps A and B in class Office, C a server type in class Mail, D in class
            // Mail give header Office, A, B, header Mail, D; C sets type back to empty and adds
            // nothing.
            for (UUApp app : uuApps) {
                //分组
                if (!type.equals(app.getApp_class())){
                    //判断是否是服务器类型
                    if (UUAppType.ISTAR_REMOTE_ACCESS_SERVER!=Integer.parseInt(app.getServer_typeid())) {
                        data.add(new AppItemBean(app.getApp_class(), AppItemBean.TEXT_TYPE));
                        type=app.getApp_class();
                    }else type="";
                }
                // Server-type apps never get a tile; Integer.parseInt throws on a non-numeric type
                // id.
                if (UUAppType.ISTAR_REMOTE_ACCESS_SERVER!=Integer.parseInt(app.getServer_typeid())) {
                    data.add(new AppItemBean(app, AppItemBean.APP_TYPE));
                }
                Log.e(TAG, app.getName());
            }
            // Stops the pull-to-refresh spinner before the grid is redrawn.
            recyclerView.refreshComplete();
            adapter.notifyDataSetChanged();
            // 自动连接
            if (UUManager.getInstance().getStatus().getStatus().equals("RUNNING")) {
                // A RUNNING tunnel is left alone; only CLOSED leads to autoConnect, and any other
                // status does nothing.
                Log.d(TAG, "status RUNNING, return");
                return;
            } else if (UUManager.getInstance().getStatus().getStatus().equals("CLOSED")) {
                MainActivity activity = (MainActivity) getActivity();
                // getActivity returns null once the fragment is detached, and this callback can
                // arrive after that.
                if (activity!=null)activity.autoConnect();
            }
        }

        @Override
        public void error(List<UUApp> uuApps, Exception e) {
            // data is not cleared on failure, so the grid keeps the rows it had.
            recyclerView.refreshComplete();
            adapter.notifyDataSetChanged();
            UUUtils.showToast(getContext(), R.string.self_get_app_failed);
            Log.d(TAG, "VPNProfile realmFlags: " + realmFlags);
            // With SMS bit 0x10 set, the user is checked again with the stored credentials;
            // smsLicense handles the answer.
            if ((realmFlags & 0x10) == 0x10) {
                UUManager.getInstance().checkUser(smsLicense, new UUProfile(
                                //获取应用列表错误,重新验证一次用户
                                profile.getServer(), profile.getRealm(),
                                new UUUserInfo(profile.getUsername(), profile.getPassword())),
                        getContext(), realmFlags
                );
            }
        }
    };
    /**
     * 应用校验事件(短信校验/新版校验登录)
     */
    final UULicense<Boolean> uuLicense = new UULicense<Boolean>() {
        @Override
        public void success(Boolean aBoolean) {
            // false shows the validation error; true closes any open SMS dialog and refreshes,
            // which loads the list again through license.
            if (!aBoolean) {
                UUUtils.showToast(getContext(), R.string.self_validate_error);
            } else {
                UUUtils.showToast(getContext(), "认证成功");
                // dialog is null when smsLicense passed without the SMS bit, because it calls this
                // method directly.
                if (dialog != null) dialog.dismiss();
                recyclerView.refresh();
            }
        }

        @Override
        public void error(Boolean aBoolean, Exception e) {
            // A cancelled SMS check shows the cancel toast; any other failure shows the generic
            // validation error toast.
            if (e.toString().contains("sms cancel")) UUUtils.showToast(getContext(), "短信认证已取消");
            else UUUtils.showToast(getContext(), R.string.self_validate_error);
        }
    };
    /**
     * 重发短信事件(短信校验会弹出一个短信校验框/点击重发 就会触发该事件)
     */
    final UULicense<Integer> resendLicense = new UULicense<Integer>() {
        @Override
        public void success(Integer aInteger) {
            // Only 1 counts as sent; any other value shows the try-again toast.
            if (aInteger == 1) UUUtils.showToast(getContext(), "重发成功");
            else UUUtils.showToast(getContext(), "重发失败，请稍后再试");
        }

        @Override
        public void error(Integer aInteger, Exception e) {
            UUUtils.showToast(getContext(), R.string.self_validate_error);
        }
    };
    /**
     * 检查用户校验事件(线路需要短信校验的情况下会弹出一个短信校验框/需要传入一个 uuLicense/resendLicense)
     */
    UULicense<Integer> smsLicense = new UULicense<Integer>() {
        @Override
        public void success(Integer aInteger) {
            // 1 means the user check passed; with bit 0x10 the SMS dialog opens, otherwise the
            // check counts as passed at once.
            if (aInteger == 1) {
                if ((realmFlags & 0x10) == 0x10) {
                    dialog = SMSAuthDialog
                            .newInstance(getContext(), resendLicense, uuLicense,
                                    new UUProfile(profile.getServer(), profile.getRealm(),
                                            new UUUserInfo(profile.getUsername(), profile.getPassword())), realmFlags);
                    dialog.show();
                    // The window attributes are changed after show(), setting the width to 80% of
                    // the display width; a 1080 px display gives 864 px.
                    Window dialogWindow = dialog.getWindow();
                    WindowManager m = getActivity().getWindowManager();
                    Display d = m.getDefaultDisplay();
                    WindowManager.LayoutParams p = dialogWindow.getAttributes();
                    p.width = (int) (d.getWidth() * 0.8);
                    dialogWindow.setAttributes(p);
                } else {
                    //无需短信校验时直接视为校验成功
                    uuLicense.success(true);
                }
            } else UUUtils.showToast(getContext(), R.string.self_validate_error);
        }

        @Override
        public void error(Integer aInteger, Exception e) {
            UUUtils.showToast(getContext(), R.string.self_validate_error);
        }
    };

    /**
     * Reads profile.getId() and getRealmFlags(), so profile must not be null.
     */
    public PersonalVPNFragment(VPNProfile profile) {
        super();
        this.profile = profile;
        realmFlags = profile.getRealmFlags();
        data = new ArrayList<>();
        Bundle arguments = new Bundle();
        arguments.putString("profile_id", profile.getId());
        setArguments(arguments);
    }

    public PersonalVPNFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (profile == null) {
            profile = ((MainApplication) getActivity().getApplication()).getDaoSession().getVPNProfileDao().load(getArguments().getString("profile_id"));
            // A detached page of a deleted profile is built again too, and finds none.
            realmFlags = profile != null ? profile.getRealmFlags() : 0;
            // data must exist before onCreateView hands it to the adapter.
            data = new ArrayList<>();
        }
    }

    public static PersonalVPNFragment newInstance(VPNProfile profile) {
        PersonalVPNFragment fragment = new PersonalVPNFragment(profile);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Can run before onCreateView, which reads isVisible to decide on an immediate refresh.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
        } else isVisible = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "PersonalVPNFragment onCreateView");
        View view = inflater.inflate(R.layout.fragment_private_vpn, container, false);
        // Holds the gm_protocol and gm_sm2 switches read on every refresh, so it is set before any
        // refresh can run.
        sharedPreferences = ((MainApplication) getActivity().getApplication()).getSharedPreferences();

        adapter = new AppItemAdapter(data, getContext());
        recyclerView = (PullToRefreshRecycleView) view.findViewById(R.id.container);
        recyclerView.setEmptyView(view.findViewById(R.id.empty));
        recyclerView.setHasFixedSize(false);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setLoadingListener(new PullToRefreshRecycleView.LoadingListener() {
            @Override
            public void onRefresh() {

                Log.d(TAG, "onRefresh: ");
                // Used only in the auto-password branch: a non-empty list runs StartVpnTask before
                // reaching license, and a failure asks for the password.
                UULicense<List<UUApp>> uuLicense = new UULicense<List<UUApp>>() {
                    @Override
                    public void success(final List<UUApp> uuApps) {
                        // An empty list only ends the spinner; data and the grid stay as they
                        // were.
                        if (uuApps.size() > 0) {
                            // The list reaches license only when the task's finish callback runs.
                            new StartVpnTask(new FragmentRefreshInterface() {
                                @Override
                                public void finish() {
                                    Log.e("StartVpnTask", "finished");
                                    license.success(uuApps);
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            recyclerView.refreshComplete();
                        }
                    }

                    @Override
                    public void error(List<UUApp> uuApps, Exception e) {
                        // The entered password goes to activity.setPassword and then into the
                        // plain request; SM2 and GM requests take no credentials here.
                        if (profile.getIsautopassword()) {
                            final MainActivity activity = (MainActivity) getActivity();
                            activity.showPasswordInput(profile.getServer(),
                                    profile.getRealm(),
                                    profile.getUsername(),
                                    new BaseInterface() {
                                        @Override
                                        public void success(String success) {
                                            activity.setPassword(success);

                                            new StartVpnTask(new FragmentRefreshInterface() {
                                                @Override
                                                public void finish() {
                                                    // SM2 takes precedence over GM; only with both off
                                                    // is the entered password sent.
                                                    boolean gm = sharedPreferences.getBoolean("gm_protocol", false);
                                                    boolean sm2 = sharedPreferences.getBoolean("gm_sm2", false);
                                                    if (sm2) {
                                                        UUManager.getInstance().getAppsWithSM2(license, getContext());
                                                    } else if (gm) UUManager.getInstance().getAppsWithGM(license, getContext());
                                                    else
                                                        UUManager.getInstance().
                                                                getApps(license, new UUProfile(profile.getServer(), profile.getRealm(),
                                                                                new UUUserInfo(profile.getUsername(), success))
                                                                        , getContext());

                                                }
                                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                        }

                                        @Override
                                        public void error() {
                                            // A failed prompt ends the spinner and nothing else.
                                            recyclerView.refreshComplete();
                                        }

                                        @Override
                                        public void hidden() {
                                            // A dismissed prompt likewise just ends the spinner.
                                            recyclerView.refreshComplete();
                                        }
                                    });
                        }
                    }
                };

                //判断是否自动输入密码
                if (profile.getIsautopassword()) {
                    // In the plain case this first attempt sends no stored password; its failure
                    // leads to the password prompt in uuLicense.
                    boolean gm = sharedPreferences.getBoolean("gm_protocol", false);
                    boolean sm2 = sharedPreferences.getBoolean("gm_sm2", false);
                    if (sm2) {
                        UUManager.getInstance().getAppsWithSM2(uuLicense, getContext());
                    } else if (gm) UUManager.getInstance().getAppsWithGM(uuLicense, getContext());
                    else
                        UUManager.getInstance().getApps(uuLicense,
                                new UUProfile(profile.getServer(), profile.getRealm(),
                                        new UUUserInfo(profile.getUsername(), "")
                                ), getContext()
                        );

                } else {
                    // Without auto password the VPN task runs first, and the request uses the
                    // stored password with results going straight to license.
                    new StartVpnTask(new FragmentRefreshInterface() {
                        @Override
                        public void finish() {
                            Log.e("startvpntask", "finished");
                            Log.e("msg", profile.getUsername() + "--");
                            boolean gm = sharedPreferences.getBoolean("gm_protocol", false);
                            boolean sm2 = sharedPreferences.getBoolean("gm_sm2", false);
                            Log.d(TAG, "finish: gm=" + gm + " sm2=" + sm2);
                            if (sm2) {
                                UUManager.getInstance().getAppsWithSM2(license, getContext());
                            } else if (gm) {
                                Log.d(TAG, "finish: gm");
                                UUManager.getInstance().getAppsWithGM(license, getContext());
                            } else {
                                UUManager.getInstance().getApps(license,
                                        new UUProfile(profile.getServer(), profile.getRealm(), new UUUserInfo(profile.getUsername(), profile.getPassword())),
                                        getContext()
                                );
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        // A page already visible when its view is made closes the current connection; if the
        // status is not yet CLOSED, the refresh waits 1000 ms on the activity's handler, otherwise
        // it runs at once.
        if (isVisible) {
            MainActivity activity = (MainActivity) getActivity();
            activity.closeConnect();
            if (!"CLOSED".equals(UUManager.getInstance().getStatus().getStatus())) {
                activity.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "recycler view refresh status not CLOSED");
                        recyclerView.refresh();
                    }
                }, 1000);
            } else {
                Log.d(TAG, "recycler view refresh status CLOSED");
                recyclerView.refresh();
            }
        }

        return view;
    }

    public void refresh() {
        // Does nothing before onCreateView has created recyclerView.
        if (recyclerView != null) {
            Log.d(TAG, "recycler view refresh from MainActivity");
            recyclerView.refresh();
        }
    }
}
