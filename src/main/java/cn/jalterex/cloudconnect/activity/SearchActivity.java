/*
 * Search screen that shows results in a pull-to-refresh list. Each search-button click and each
 * text edit calls recycleView.refresh. Its listener picks one of two backends from the stored
 * IS_GENERAL flag (default true): a contacts user search against the server of the current VPN
 * profile, or a UserManager search. Both fetches refill the shared datas list in place, notify the
 * adapter and end the refresh. On failure they only end the refresh. The home arrow and the finish
 * menu item both act as back.
 */
package cn.jalterex.cloudconnect.activity;

import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.SearchReponseBean;
import cn.jalterex.cloudconnect.adapter.SearchAdapter;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.contacts.ContactsManager;
import cn.jalterex.cloudconnect.contacts.ContactsUserResponse;
import cn.jalterex.cloudconnect.database.entity.DaoSession;
import cn.jalterex.cloudconnect.inteface.HttpInteface;
import cn.jalterex.cloudconnect.manager.ProfileManager;
import cn.jalterex.cloudconnect.widgets.recycleview.PullToRefreshRecycleView;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    private EditText searchContent;
    private SharedPreferences sharedPreferences;
    private DaoSession session;
    /**
     * Read only in initViewValue. It sets both the adapter's mode and which backend onRefresh
     * calls.
     */
    private boolean isGeneral;
    private PullToRefreshRecycleView recycleView;
    /**
     * Raw list shared by reference with the adapter. The fetch methods clear and refill this same
     * object, so the adapter sees new items without being rebuilt.
     */
    private List datas;
    private SearchAdapter adapter;
    private Button search;

    @Override
    public void setLayout() {

        setContentView(R.layout.ccn_activity_search);
    }

    @Override
    public void bindView() {
        searchContent = (EditText) findViewById(R.id.search_content);
        search = (Button) findViewById(R.id.search);
        recycleView = (PullToRefreshRecycleView) findViewById(R.id.container);
        recycleView.setEmptyView(findViewById(R.id.empty));
    }

    @Override
    public void todo() {
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycleView.refresh();
            }
        });


        searchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit, including deleting the field down to nothing, starts a new search
                // with the trimmed current text.
                recycleView.refresh();
                // This notify redraws the old data at once. The fetch callbacks notify again after
                // datas has been replaced.
                adapter.notifyDataSetChanged();
            }
        });


    }

    @Override
    public void initViewValue() {
        session = ((MainApplication) getApplication()).getDaoSession();
        sharedPreferences = ((MainApplication) getApplication()).getSharedPreferences();
        isGeneral = sharedPreferences.getBoolean("IS_GENERAL", true);


        datas = new ArrayList();
        adapter = new SearchAdapter(datas, this, isGeneral);
        recycleView.setAdapter(adapter);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.addItemDecoration(new DividerItemDecoration(
                this, 1));
        // onRefresh is the single entry point for the pull gesture, the search button and the text
        // watcher.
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

    }

    private void getDataFromGeneral() {
        // The server address comes from the user's VPN profile loaded through the database
        // session. The query is the trimmed field text.
        ContactsManager.getInstance().searchUser(ProfileManager.getInstance().getUserVpnProfile(session).getServer(),
                searchContent.getText().toString().trim(), getBaseContext(), new HttpInteface<ContactsUserResponse>() {
                    @Override
                    public void success(ContactsUserResponse success) {//获取成功
                        // Clear-then-addAll keeps the list object the adapter holds. Results come
                        // from success.getDatas().getResults().
                        datas.clear();
                        datas.addAll(success.getDatas().getResults());
                        adapter.notifyDataSetChanged();
                        recycleView.refreshComplete();
                    }

                    @Override
                    public void error(ContactsUserResponse error) {
                        // On error the previous results stay on screen; only the refresh indicator
                        // is stopped.
                        recycleView.refreshComplete();
                    }
                });

    }

    private void getDataFromNoGeneral() {
        // This call takes the query text last, after the listener.
        UserManager.getInstance().search(this, new UserServiceListener<SearchReponseBean>() {
            @Override
            public void success(SearchReponseBean object) {
                datas.clear();
                datas.addAll(object.getDefts());
                adapter.notifyDataSetChanged();
                recycleView.refreshComplete();
            }

            @Override
            public void error(SearchReponseBean object) {
                // As in the contacts search, a failure leaves the old list unchanged and just ends
                // the refresh.
                recycleView.refreshComplete();
            }
        }, searchContent.getText().toString().trim());
    }

    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        title.setText(R.string.action_search);
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_actionbar, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and finish are handled here and return true; other items return whatever the
        // superclass decides.
        boolean bool = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_finish:
                onBackPressed();
                break;
            default:
                bool = super.onOptionsItemSelected(item);
                break;
        }
        return bool;
    }

}
