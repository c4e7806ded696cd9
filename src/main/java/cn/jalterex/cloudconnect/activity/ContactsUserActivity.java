/*
 * Profile screen for one contact, shown as a pull-to-refresh list of typed rows. The launching
 * Intent picks the source. IS_GENERAL true, the default, loads a user by integer id through
 * ContactsManager; false loads a profile by unique id through UserManager. Both loaders clear the
 * shared datas list and rebuild it in the same order: spacer, avatar header, spacer, five text
 * rows, spacer, e-mail rows, spacer, phone rows. They then notify the adapter and end the refresh.
 * The class also implements the MXChatManager chat and meet listeners and passes itself as the
 * callback in startChat and startMeeting.
 */
package cn.jalterex.cloudconnect.activity;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.GetProfileResponseBean;
import cn.jalterex.cloudconnect.adapter.ContactsUserAdapter;
import cn.jalterex.cloudconnect.bean.UserProfileInfoDataBean;
import cn.jalterex.cloudconnect.contacts.ContactsManager;
import cn.jalterex.cloudconnect.contacts.ContactsUserResponse;
import cn.jalterex.cloudconnect.contacts.bean.User;
import cn.jalterex.cloudconnect.inteface.HttpInteface;
import cn.jalterex.cloudconnect.tools.UUUtils;
import cn.jalterex.cloudconnect.widgets.recycleview.PullToRefreshRecycleView;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.DividerItemDecoration;

import com.belrazo.binder.sdk.MXException;
import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXSDKException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsUserActivity extends BaseActivity implements MXChatManager.OnCreateChatListener, MXChatManager.OnOpenChatListener, MXChatManager.OnStartMeetListener {
    private List<UserProfileInfoDataBean> datas;
    private ContactsUserAdapter adapter;
    private PullToRefreshRecycleView recycleView;

    private int usid;
    private String userUniqueid;
    private String userName;

    private boolean isGeneral;

    @Override
    public void setLayout() {
        super.setLayout();
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(R.style.ActionSheetStyleiOS7);
        setContentView(R.layout.activity_contacts_user);
        Intent intent = getIntent();
        // A missing extra defaults to true, so the integer-id path runs unless the caller sets the
        // flag to false.
        isGeneral = intent.getBooleanExtra("IS_GENERAL", true);

        if(isGeneral) {
            // Only one identifier is read per path; the other keeps its default of 0 or null.
            usid = intent.getIntExtra("CONSTACTS_USID", 0);
        }else{
            userUniqueid = intent.getStringExtra("account_uniqueid");
        }
        userName = intent.getStringExtra("CONSTACTS_UNAME");
    }

    @Override
    public void bindView() {
        super.bindView();
        recycleView = (PullToRefreshRecycleView) findViewById(R.id.container);
    }

    @Override
    public void initViewValue() {
        datas = new ArrayList<>();
        // The adapter receives this same list instance, so the loaders mutate datas in place
        // (clear, then add) rather than replacing it.
        adapter = new ContactsUserAdapter(datas, this, this);
        recycleView.setAdapter(adapter);
        recycleView.setEmptyView(findViewById(R.id.empty));

        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.addItemDecoration(new DividerItemDecoration(this, 1));

        // Each pull re-runs the loader chosen by isGeneral.
        recycleView.setLoadingListener(new PullToRefreshRecycleView.LoadingListener() {
            @Override
            public void onRefresh() {
                if(isGeneral) {
                    getDataFromGeneral();
                }else{
                    getDataFromNoGeneral();
                }
            }
        });
        // Called only after the loading listener is attached, so a refresh started here has a
        // handler.
        recycleView.refresh();
    }

    private void getDataFromGeneral(){
        ContactsManager.getInstance().getUserInfoByUid(getBaseContext(), usid, new HttpInteface<ContactsUserResponse>() {
            @Override
            public void success(ContactsUserResponse response) {
                // Only the first result is shown, so the response's result list must hold at least
                // one user.
                User user = response.getDatas().getResults().get(0);

                // Clearing first keeps repeated refreshes from duplicating rows.
                datas.clear();

                // item types: 0 = spacer, 1 = avatar header, 2 = info row
                datas.add(new UserProfileInfoDataBean(0));

                // Header row data: avatar, guid, display name and a USER_PROFILE_ISMOXTRA flag
                // that is always false here.
                HashMap info = new HashMap();
                info.put("USER_PROFIEL_AVATAR", user.getAvatar());
                info.put("USER_PROFILE_GUID", user.getGuid());
                info.put("USER_PROFILE_NAME", user.getUsername());
                info.put("USER_PROFILE_ISMOXTRA", false);
                datas.add(new UserProfileInfoDataBean(1, info));

                datas.add(new UserProfileInfoDataBean(0));


                // info row types: 2 = plain text, 1 = e-mail, 0 = telephone
                info = new HashMap();
                info.put("CONTACT_USER_INFO_NAME", getString(R.string.user_username));
                info.put("CONTACT_USER_INFO_CON", user.getUsername());
                info.put("CONTACT_USER_INFO_TYPE", ContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, info));

                info = new HashMap();
                info.put("CONTACT_USER_INFO_NAME", getString(R.string.user_job));
                info.put("CONTACT_USER_INFO_CON", user.getTechnical());
                info.put("CONTACT_USER_INFO_TYPE", ContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, info));

                info = new HashMap();
                info.put("CONTACT_USER_INFO_NAME", getString(R.string.user_professor));
                info.put("CONTACT_USER_INFO_CON", user.getPersonalLevel());
                info.put("CONTACT_USER_INFO_TYPE", ContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, info));

                info = new HashMap();
                info.put("CONTACT_USER_INFO_NAME", getString(R.string.user_sex));
                info.put("CONTACT_USER_INFO_CON", UUUtils.parseSex(getBaseContext(), user.getSex()));
                info.put("CONTACT_USER_INFO_TYPE", ContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, info));

                info = new HashMap();
                info.put("CONTACT_USER_INFO_NAME", getString(R.string.user_address));
                info.put("CONTACT_USER_INFO_CON", user.getAddr());
                info.put("CONTACT_USER_INFO_TYPE", ContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, info));

                // For a user with two e-mails and one phone, the list ends with 13 rows. That is 4
                // spacers, 1 header, 5 text rows, 2 e-mail rows and 1 phone row.
                datas.add(new UserProfileInfoDataBean(0));

                // One row per address, all under a single spacer; an empty list leaves two spacers
                // next to each other.
                for (int j = 0; j < user.getEmail().size(); j++) {
                    info = new HashMap();
                    info.put("CONTACT_USER_INFO_NAME", getString(R.string.user_email));
                    info.put("CONTACT_USER_INFO_CON", user.getEmail().get(j));
                    info.put("CONTACT_USER_INFO_TYPE", ContactsUserAdapter.EMAIL);
                    datas.add(new UserProfileInfoDataBean(2, info));
                }

                datas.add(new UserProfileInfoDataBean(0));

                for (int j = 0; j < user.getTelephone().size(); j++) {
                    info = new HashMap();
                    info.put("CONTACT_USER_INFO_NAME", getString(R.string.user_pohne));
                    info.put("CONTACT_USER_INFO_CON", user.getTelephone().get(j));
                    info.put("CONTACT_USER_INFO_TYPE", ContactsUserAdapter.TEL);
                    datas.add(new UserProfileInfoDataBean(2, info));
                }

                // The adapter is notified before the refresh indicator is stopped.
                adapter.notifyDataSetChanged();
                recycleView.refreshComplete();
            }

            @Override
            public void error(ContactsUserResponse response) {
                // On error, the rows from the previous load stay as they were, and only the
                // refresh indicator stops.
                recycleView.refreshComplete();
            }
        });
    }

    private void getDataFromNoGeneral(){
        // Builds the same row sequence as getDataFromGeneral from the response profile;
        // userUniqueid is passed as the call's last argument.
        UserManager.getInstance().getUserProfile(this, new UserServiceListener<GetProfileResponseBean>() {
            @Override
            public void success(GetProfileResponseBean response) {
                GetProfileResponseBean.Profile profile = response.getProfile();
                datas.clear();

                datas.add(new UserProfileInfoDataBean(0));

                HashMap info = new HashMap();
                info.put("USER_PROFIEL_AVATAR", profile.getAvatar());
                // The header's guid comes from the Intent's unique id, not from the response.
                info.put("USER_PROFILE_GUID", userUniqueid);
                info.put("USER_PROFILE_NAME", profile.getFull_name());
                info.put("USER_PROFILE_ISMOXTRA", false);
                datas.add(new UserProfileInfoDataBean(1, info));

                datas.add(new UserProfileInfoDataBean(0));


                info = new HashMap();
                info.put("CONTACT_USER_INFO_NAME", getString(R.string.user_username));
                // In this path, the full name fills both the header and the username row.
                info.put("CONTACT_USER_INFO_CON", profile.getFull_name());
                info.put("CONTACT_USER_INFO_TYPE", ContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, info));

                info = new HashMap();
                info.put("CONTACT_USER_INFO_NAME", getString(R.string.user_job));
                info.put("CONTACT_USER_INFO_CON", profile.getJob_title());
                info.put("CONTACT_USER_INFO_TYPE", ContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, info));

                info = new HashMap();
                info.put("CONTACT_USER_INFO_NAME", getString(R.string.user_professor));
                info.put("CONTACT_USER_INFO_CON", profile.getPersonal_level());
                info.put("CONTACT_USER_INFO_TYPE", ContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, info));

                info = new HashMap();
                info.put("CONTACT_USER_INFO_NAME", getString(R.string.user_sex));
                info.put("CONTACT_USER_INFO_CON", UUUtils.parseSex(getBaseContext(), profile.getSex()));
                info.put("CONTACT_USER_INFO_TYPE", ContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, info));

                info = new HashMap();
                info.put("CONTACT_USER_INFO_NAME", getString(R.string.user_address));
                info.put("CONTACT_USER_INFO_CON", profile.getAddress());
                info.put("CONTACT_USER_INFO_TYPE", ContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, info));

                datas.add(new UserProfileInfoDataBean(0));

                for (int j = 0; j < profile.getEmail().size(); j++) {
                    info = new HashMap();
                    info.put("CONTACT_USER_INFO_NAME", getString(R.string.user_email));
                    info.put("CONTACT_USER_INFO_CON", profile.getEmail().get(j));
                    info.put("CONTACT_USER_INFO_TYPE", ContactsUserAdapter.EMAIL);
                    datas.add(new UserProfileInfoDataBean(2, info));
                }

                datas.add(new UserProfileInfoDataBean(0));

                // Phone rows come from getPhone_number here, where the other path uses
                // getTelephone.
                for (int j = 0; j < profile.getPhone_number().size(); j++) {
                    info = new HashMap();
                    info.put("CONTACT_USER_INFO_NAME", getString(R.string.user_pohne));
                    info.put("CONTACT_USER_INFO_CON", profile.getPhone_number().get(j));
                    info.put("CONTACT_USER_INFO_TYPE", ContactsUserAdapter.TEL);
                    datas.add(new UserProfileInfoDataBean(2, info));
                }

                adapter.notifyDataSetChanged();
                recycleView.refreshComplete();
            }

            @Override
            public void error(GetProfileResponseBean response) {
                recycleView.refreshComplete();
            }
        }, userUniqueid);
    }

    @Override
    public void setActionBar() {
        super.setActionBar();
        actionBar.setCustomView(R.layout.navtop_with_menu);

        // The title is the only part of the menu-capable custom view configured on this screen.
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);

        title.setText(R.string.action_self_info);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves as back and finishes this screen, bypassing BaseActivity's
                // parent-activity navigation.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * 会议功能
     * 将此方法作为参数传递给你的UI事件响应函数
     * @param uniqueids
     */
    public void startMeeting(List<String> uniqueids) {
        try {
            // Registers this activity as the OnStartMeetListener, so the outcome arrives in
            // onStartMeetDone or onStartMeetFailed.
            MXChatManager.getInstance().startMeet("", null, uniqueids, this);
        } catch (MXSDKException.Unauthorized unauthorized) {
            Log.e("meet", "Error when start meet", unauthorized);
        } catch (MXSDKException.MeetIsInProgress meetIsInProgress) {
            Log.e("meet", "Error when start meet", meetIsInProgress);
        }
    }

    /**
     * 发起聊天功能

     * 将此方法作为参数传递给你的UI事件响应函数
     * @param uniqueids
     */
    public void startChat(List<String> uniqueids) {
        try {
            // Registers this activity as the OnCreateChatListener, so the outcome arrives in
            // onCreateChatSuccess or onCreateChatFailed.
            MXChatManager.getInstance().createChat("", uniqueids, this);
        } catch (MXException.AccountManagerIsNotValid accountManagerIsNotValid) {
            // This exception is thrown before any callback and is printed, not rethrown.
            accountManagerIsNotValid.printStackTrace();
        }
    }

    // Interface for result handling
    @Override
    public void onCreateChatSuccess(String chatId) {

    }

    @Override
    public void onCreateChatFailed(int errCode, String errMsg) {

    }

    @Override
    public void onOpenChatSuccess() {

    }

    @Override
    public void onOpenChatFailed(int errCode, String errMsg) {

    }

    @Override
    public void onStartMeetDone(String meetId, String meetSessionId) {
        // Only meetId is logged; meetSessionId is not used.
        Log.d("meet", "Meet started: " + meetId);
        // TODO: go to meet screen
    }

    @Override
    public void onStartMeetFailed(int errCode, String errMsg) {
        // Only the message is logged; errCode is not used.
        Log.e("meet", "onStartMeetFailed: " + errMsg);
    }
}
