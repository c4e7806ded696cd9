/*
 * Searches users by the text in the search box and shows the results in a pull-to-refresh list.
 * Every search goes through recycleView.refresh(), which fires the loading listener set in
 * initViewValue. That listener picks one of two backends from the IS_GENERAL preference. Each
 * backend callback refills the datas list that the adapter shares, then ends the refresh. Both the
 * search button and every edit of the search text start a new search.
 */
package cn.jalterex.cloudconnect.belrazo.activity;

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
import cn.jalterex.cloudconnect.activity.BaseActivity;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.contacts.ContactsManager;
import cn.jalterex.cloudconnect.contacts.ContactsUserResponse;
import cn.jalterex.cloudconnect.database.entity.DaoSession;
import cn.jalterex.cloudconnect.inteface.HttpInteface;
import cn.jalterex.cloudconnect.manager.ProfileManager;
import cn.jalterex.cloudconnect.belrazo.adapter.MXSearchAdapter;
import cn.jalterex.cloudconnect.widgets.recycleview.PullToRefreshRecycleView;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MXSearchActivity extends BaseActivity {

    private EditText searchContent;
    /**
     * The same list object is handed to the adapter, so results must be written into it in place
     * with clear and addAll; assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List datas;
    /**
     * Read once when the screen starts. It chooses the search backend and tells the adapter which
     * result model to bind.
     */
    private boolean isGeneral;
    private Button search;
    private PullToRefreshRecycleView recycleView;
    private SharedPreferences sharedPreferences;
    private DaoSession session;

    private MXSearchAdapter adapter;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_search);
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
        // Every change to the text, including each typed or deleted character, starts a new
        // refresh and therefore a new search request.
        searchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                recycleView.refresh();
                // This only redraws the current datas; the new results arrive later, in the search
                // callback, which notifies the adapter again.
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void initViewValue() {
        session = ((MainApplication) getApplication()).getDaoSession();
        sharedPreferences = ((MainApplication) getApplication()).getSharedPreferences();
        // When the preference has never been written, the general backend is used because the
        // default is true.
        isGeneral = sharedPreferences.getBoolean("IS_GENERAL", true);
        datas = new ArrayList();
        adapter = new MXSearchAdapter(datas, this, isGeneral);
        recycleView.setAdapter(adapter);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.addItemDecoration(new DividerItemDecoration(this, 1));

        // Pull-to-refresh, the button and text edits all end up here, so this is the single place
        // where a search request is sent.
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
        // The server address comes from the VPN profile stored through the DAO session, and the
        // query is trimmed first, so "  ann " is sent as "ann".
        ContactsManager.getInstance().searchUser(ProfileManager.getInstance().getUserVpnProfile(session).getServer(),
                searchContent.getText().toString().trim(), getBaseContext(), new HttpInteface<ContactsUserResponse>() {
                    @Override
                    public void success(ContactsUserResponse success) {
                        // Clearing before adding makes each response replace the previous results
                        // instead of appending to them.
                        datas.clear();
                        datas.addAll(success.getDatas().getResults());
                        adapter.notifyDataSetChanged();
                        recycleView.refreshComplete();
                    }

                    @Override
                    public void error(ContactsUserResponse error) {
                        // Ending the refresh on failure too stops the loading indicator; the list
                        // keeps the results of the last successful search.
                        recycleView.refreshComplete();
                    }
                });
    }

    private void getDataFromNoGeneral() {
        // Same flow as the general search, but through UserManager, which receives the trimmed
        // query as its last argument. The departments from the response fill the list.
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
                recycleView.refreshComplete();
            }
        }, searchContent.getText().toString().trim());


    }

    @Override
    public void setActionBar() {
        // Replaces the default bar with the navtop layout and sets its title view to the search
        // label.
        actionBar.setCustomView(R.layout.navtop);
        ((TextView) actionBar.getCustomView().findViewById(R.id.title)).setText(R.string.action_search);
        // 16 = DISPLAY_SHOW_CUSTOM
        actionBar.setDisplayOptions(16);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_actionbar, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the up arrow and the finish action close the screen through onBackPressed;
        // returning true marks the item as handled, so the superclass is not asked.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.action_finish: {
                onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
