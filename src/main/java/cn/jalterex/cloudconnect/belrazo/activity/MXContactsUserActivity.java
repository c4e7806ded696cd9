/*
 * Shows one person's profile as a pull-to-refresh list. setLayout reads the target unique ID from
 * the intent and a stored flag that picks the data source, and initViewValue wires an adapter to
 * the shared datas list and then starts a refresh. The refresh listener fetches either from
 * ContactsManager by GUID or from UserManager's profile call. Both success callbacks rebuild datas
 * from scratch in the same row order before notifying the adapter. Success and error callbacks
 * alike end with refreshComplete.
 */
package cn.jalterex.cloudconnect.belrazo.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.GetProfileResponseBean;
import cn.jalterex.cloudconnect.activity.BaseActivity;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.bean.UserProfileInfoDataBean;
import cn.jalterex.cloudconnect.contacts.ContactsManager;
import cn.jalterex.cloudconnect.contacts.ContactsUserResponse;
import cn.jalterex.cloudconnect.contacts.bean.User;
import cn.jalterex.cloudconnect.inteface.HttpInteface;
import cn.jalterex.cloudconnect.belrazo.adapter.MXContactsUserAdapter;
import cn.jalterex.cloudconnect.tools.UUUtils;
import cn.jalterex.cloudconnect.widgets.recycleview.PullToRefreshRecycleView;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each row is a UserProfileInfoDataBean with a type code. Type 0 rows carry no map. Type 1 carries
 * avatar, GUID and name. Type 2 carries a label, a value and a kind of TEXT, EMAIL or TEL.
 */
public class MXContactsUserActivity extends BaseActivity {

    private PullToRefreshRecycleView recycleView;

    /**
     * The adapter is built on this same list. The list is changed in place and never replaced, so
     * notifyDataSetChanged sees each rebuild.
     */
    private List<UserProfileInfoDataBean> datas;
    private MXContactsUserAdapter adapter;

    /**
     * Chooses the fetch path on every refresh. It is read only in setLayout, so changing the
     * preference while this screen is open does not switch the source. It is true when the
     * preference was never stored.
     */
    private boolean isGeneral;
    /**
     * Comes from the launching intent's account_uniqueid extra and is null if that extra is
     * absent. Both fetch paths receive it as is.
     */
    private String userUniqueid;

    @Override
    public void setLayout() {
        setTheme(R.style.ActionSheetStyleiOS7);
        setContentView(R.layout.activity_contacts_user);

        userUniqueid = getIntent().getStringExtra("account_uniqueid");

        MainApplication application = (MainApplication) getApplication();
        isGeneral = application.getSharedPreferences().getBoolean("IS_GENERAL", true);

    }

    @Override
    public void bindView() {
        // The layout set in setLayout must already be in place for this lookup to find the list.
        recycleView = (PullToRefreshRecycleView) findViewById(R.id.container);
    }

    @Override
    public void initViewValue() {
        datas = new ArrayList<>();
        adapter = new MXContactsUserAdapter(datas, this, this);

        recycleView.setAdapter(adapter);
        recycleView.setEmptyView(findViewById(R.id.empty));
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.addItemDecoration(new DividerItemDecoration(this, 1));

        // Each pull calls one of the two loaders. Both loaders call refreshComplete on success and
        // on error, so the refresh state is always closed.
        recycleView.setLoadingListener(new PullToRefreshRecycleView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (isGeneral) {
                    getDataFromGeneral();
                } else {
                    getDataFromNoGeneral();
                }
            }
        });

        // Starts the first load from code instead of waiting for the user to pull.
        recycleView.refresh();

    }

    private void getDataFromGeneral() {
        // Looks the contact up by GUID through ContactsManager, passing the base context rather
        // than the activity.
        ContactsManager.getInstance().getUserInfoByGUid(getBaseContext(), userUniqueid, new HttpInteface<ContactsUserResponse>() {
            @Override
            public void success(ContactsUserResponse success) {
                // Only the first result is shown, and the code assumes there is at least one. An
                // empty results list would throw here before any row changes.
                User item = success.getDatas().getResults().get(0);

                // Clearing first makes a repeated refresh replace the rows instead of appending a
                // second copy.
                datas.clear();
                datas.add(new UserProfileInfoDataBean(0));

                // These raw maps are the only way row fields reach the adapter. Their key strings,
                // spelled exactly as written, are what ties each value to its row.
                HashMap data = new HashMap();
                data.put("USER_PROFIEL_AVATAR", item.getAvatar());
                data.put("USER_PROFILE_GUID", item.getGuid());
                data.put("USER_PROFILE_NAME", item.getUsername());
                data.put("USER_PROFILE_ISMOXTRA", false);
                datas.add(new UserProfileInfoDataBean(1, data));
                datas.add(new UserProfileInfoDataBean(0));

                data = new HashMap();
                data.put("CONTACT_USER_INFO_NAME", getString(R.string.user_username));
                data.put("CONTACT_USER_INFO_CON", item.getUsername());
                data.put("CONTACT_USER_INFO_TYPE", MXContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, data));

                data = new HashMap();
                data.put("CONTACT_USER_INFO_NAME", getString(R.string.user_job));
                data.put("CONTACT_USER_INFO_CON", item.getTechnical());
                data.put("CONTACT_USER_INFO_TYPE", MXContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, data));

                data = new HashMap();
                data.put("CONTACT_USER_INFO_NAME", getString(R.string.user_professor));
                data.put("CONTACT_USER_INFO_CON", item.getPersonalLevel());
                data.put("CONTACT_USER_INFO_TYPE", MXContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, data));

                data = new HashMap();
                data.put("CONTACT_USER_INFO_NAME", getString(R.string.user_sex));
                // The raw sex value is turned into display text by UUUtils.parseSex before it is
                // stored.
                data.put("CONTACT_USER_INFO_CON", UUUtils.parseSex(getBaseContext(), item.getSex()));
                data.put("CONTACT_USER_INFO_TYPE", MXContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, data));

                data = new HashMap();
                data.put("CONTACT_USER_INFO_NAME", getString(R.string.user_address));
                data.put("CONTACT_USER_INFO_CON", item.getAddr());
                data.put("CONTACT_USER_INFO_TYPE", MXContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, data));
                datas.add(new UserProfileInfoDataBean(0));

                // Adds one EMAIL-tagged row per address. An empty list adds none, which leaves two
                // type-0 rows next to each other.
                for (int x = 0; x < item.getEmail().size(); x++) {
                    data = new HashMap();
                    data.put("CONTACT_USER_INFO_NAME", getString(R.string.user_email));
                    data.put("CONTACT_USER_INFO_CON", item.getEmail().get(x));
                    data.put("CONTACT_USER_INFO_TYPE", MXContactsUserAdapter.EMAIL);
                    datas.add(new UserProfileInfoDataBean(2, data));
                }
                datas.add(new UserProfileInfoDataBean(0));

                // Phone rows are tagged TEL. No type-0 row follows the last group.
                for (int x = 0; x < item.getTelephone().size(); x++) {
                    data = new HashMap();
                    data.put("CONTACT_USER_INFO_NAME", getString(R.string.user_pohne));
                    data.put("CONTACT_USER_INFO_CON", item.getTelephone().get(x));
                    data.put("CONTACT_USER_INFO_TYPE", MXContactsUserAdapter.TEL);
                    datas.add(new UserProfileInfoDataBean(2, data));
                }

                // This runs once after the whole list is rebuilt. For example, with 2 emails and 1
                // phone there are 13 rows: type 0, header, type 0, 5 text rows, type 0, 2 email
                // rows, type 0, then 1 phone row.
                adapter.notifyDataSetChanged();
                recycleView.refreshComplete();
            }

            @Override
            public void error(ContactsUserResponse error) {
                recycleView.refreshComplete();
            }
        });
    }

    private void getDataFromNoGeneral() {
        // Asks UserManager for the profile of userUniqueid, which is passed as the last argument
        // after the listener.
        UserManager.getInstance().getUserProfile(this, new UserServiceListener<GetProfileResponseBean>() {
            @Override
            public void success(GetProfileResponseBean object) {
                // Builds the same row layout as getDataFromGeneral, but reads from
                // GetProfileResponseBean.Profile getters instead of User.
                GetProfileResponseBean.Profile item = object.getProfile();

                datas.clear();
                datas.add(new UserProfileInfoDataBean(0));

                HashMap data = new HashMap();
                data.put("USER_PROFIEL_AVATAR", item.getAvatar());
                data.put("USER_PROFILE_GUID", item.getUnique_id());
                // The full name fills both the header name and the username row below.
                data.put("USER_PROFILE_NAME", item.getFull_name());
                data.put("USER_PROFILE_ISMOXTRA", false);
                datas.add(new UserProfileInfoDataBean(1, data));
                datas.add(new UserProfileInfoDataBean(0));

                data = new HashMap();
                data.put("CONTACT_USER_INFO_NAME", getString(R.string.user_username));
                data.put("CONTACT_USER_INFO_CON", item.getFull_name());
                data.put("CONTACT_USER_INFO_TYPE", MXContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, data));

                data = new HashMap();
                data.put("CONTACT_USER_INFO_NAME", getString(R.string.user_job));
                data.put("CONTACT_USER_INFO_CON", item.getJob_title());
                data.put("CONTACT_USER_INFO_TYPE", MXContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, data));

                data = new HashMap();
                data.put("CONTACT_USER_INFO_NAME", getString(R.string.user_professor));
                data.put("CONTACT_USER_INFO_CON", item.getPersonal_level());
                data.put("CONTACT_USER_INFO_TYPE", MXContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, data));

                data = new HashMap();
                data.put("CONTACT_USER_INFO_NAME", getString(R.string.user_sex));
                data.put("CONTACT_USER_INFO_CON", UUUtils.parseSex(getBaseContext(), item.getSex()));
                data.put("CONTACT_USER_INFO_TYPE", MXContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, data));

                data = new HashMap();
                data.put("CONTACT_USER_INFO_NAME", getString(R.string.user_address));
                data.put("CONTACT_USER_INFO_CON", item.getAddress());
                data.put("CONTACT_USER_INFO_TYPE", MXContactsUserAdapter.TEXT);
                datas.add(new UserProfileInfoDataBean(2, data));
                datas.add(new UserProfileInfoDataBean(0));

                for (int x = 0; x < item.getEmail().size(); x++) {
                    data = new HashMap();
                    data.put("CONTACT_USER_INFO_NAME", getString(R.string.user_email));
                    data.put("CONTACT_USER_INFO_CON", item.getEmail().get(x));
                    data.put("CONTACT_USER_INFO_TYPE", MXContactsUserAdapter.EMAIL);
                    datas.add(new UserProfileInfoDataBean(2, data));
                }
                datas.add(new UserProfileInfoDataBean(0));

                // Phone numbers come from getPhone_number here, where the other path uses
                // getTelephone.
                for (int x = 0; x < item.getPhone_number().size(); x++) {
                    data = new HashMap();
                    data.put("CONTACT_USER_INFO_NAME", getString(R.string.user_pohne));
                    data.put("CONTACT_USER_INFO_CON", item.getPhone_number().get(x));
                    data.put("CONTACT_USER_INFO_TYPE", MXContactsUserAdapter.TEL);
                    datas.add(new UserProfileInfoDataBean(2, data));
                }

                adapter.notifyDataSetChanged();
                recycleView.refreshComplete();
            }

            @Override
            public void error(GetProfileResponseBean object) {
                recycleView.refreshComplete();
            }
        }, userUniqueid);
    }

    @Override
    public void setActionBar() {
        // Uses a custom title bar whose title TextView gets the self-info string.
        actionBar.setCustomView(R.layout.navtop_with_menu);
        TextView menu = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        menu.setText(R.string.action_self_info);

        // setDisplayOptions with a single flag replaces every display option. It must therefore
        // run before setDisplayHomeAsUpEnabled, or the up arrow would be cleared again.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home and acts like the back key. Every other item
        // goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
            }
            break;
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

}
