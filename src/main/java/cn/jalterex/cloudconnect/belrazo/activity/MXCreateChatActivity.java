/*
 * Lets the user review the people gathered in the UserSelectedManager singleton, remove some by
 * swiping, enter a topic, and then create either a chat or a meeting through the MX SDK. The
 * selection is a map keyed by unique ID. initViewValue copies its values into the local list shown
 * by the adapter, and the swipe handler removes entries from both so they stay in step. On finish,
 * the map's keys minus the current user's own ID become the invite list. The selection is then
 * cleared and the screen closes.
 */
package cn.jalterex.cloudconnect.belrazo.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.bean.GetDepartmentResponseBean;
import cn.jalterex.cloudconnect.account.bean.SearchReponseBean;
import cn.jalterex.cloudconnect.activity.BaseActivity;
import cn.jalterex.cloudconnect.contacts.bean.User;
import cn.jalterex.cloudconnect.belrazo.adapter.MXCreateChatAdapter;
import cn.jalterex.cloudconnect.belrazo.manager.UserSelectedManager;
import cn.jalterex.cloudconnect.tools.UUUtils;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwapRecyclerView;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuView;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.DividerItemDecoration;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.SwipeMenu;

import com.belrazo.binder.sdk.MXException;
import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXSDKException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MXCreateChatActivity extends BaseActivity {

    private SwapRecyclerView container;
    private EditText topic;
    private RadioButton chat, meeting;

    /**
     * A raw list that can mix User, Employee and Deft objects copied from the shared selection.
     * The adapter renders this same list.
     */
    private List data;
    private MXCreateChatAdapter adapter;
    /**
     * The invite IDs. This field is reused and rebuilt from the selection keys on each finish tap.
     */
    private List<String> uniqueIds;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_mxcreate_chat);
    }

    @Override
    public void bindView() {
        data = new ArrayList();
        uniqueIds = new ArrayList<>();
        adapter = new MXCreateChatAdapter(this, data);

        topic = (EditText) findViewById(R.id.topic);

        container = (SwapRecyclerView) findViewById(R.id.container);
        container.setLayoutManager(new LinearLayoutManager(this));
        // Pull-to-refresh is off, so the list changes only through swipe removals.
        container.setPullRefreshEnabled(false);
        container.setAdapter(adapter);
        container.addItemDecoration(new DividerItemDecoration(this, 1));
        container.setEmptyView(findViewById(R.id.empty));

        chat = (RadioButton) findViewById(R.id.radio_chat);
        meeting = (RadioButton) findViewById(R.id.radio_meeting);
    }

    @Override
    public void initViewValue() {
        // Copies the values, not the keys. Row order follows the map's own key iteration order,
        // which this code does not set.
        Map<String, Object> temps = UserSelectedManager.getInstance().getDatas();
        Iterator<String> iters = temps.keySet().iterator();
        while (iters.hasNext()) {
            data.add(temps.get(iters.next()));
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void todo() {
        // A swipe-menu tap removes that person from the screen and from the shared selection.
        adapter.setOnMenuItemClickListener(new SwipeMenuView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Adapter positions run one ahead of indices in data: the refresh header is row 0.
                Object object = data.get(position - 1);
                // User entries are keyed by GUID and the other two kinds by unique ID. An object
                // of any other type leaves the map untouched and is removed from the list only.
                if (object instanceof User) {
                    User temp = (User) object;
                    UserSelectedManager.getInstance().getDatas().remove(temp.getGuid());
                } else if (object instanceof GetDepartmentResponseBean.Employee) {
                    GetDepartmentResponseBean.Employee temp = (GetDepartmentResponseBean.Employee) object;
                    UserSelectedManager.getInstance().getDatas().remove(temp.getUnique_id());
                } else if (object instanceof SearchReponseBean.Deft) {
                    SearchReponseBean.Deft temp = (SearchReponseBean.Deft) object;
                    UserSelectedManager.getInstance().getDatas().remove(temp.getUnique_id());
                }

                // The list entry is removed after the map entry, using the same one-row shift as
                // the lookup above.
                data.remove(position - 1);
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void setActionBar() {
        // Uses a plain nav bar titled with the selected-users string. Display options come before
        // the up arrow because setDisplayOptions resets every flag.
        actionBar.setCustomView(R.layout.navtop);
        TextView menu = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        menu.setText(R.string.action_user_selected);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_edit_actionbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
            }
            break;
            case R.id.action_finish: {
                // A topic that is empty after trimming stops here with a toast, and nothing is
                // taken out of the selection.
                if (UUUtils.isEmpty(topic.getText().toString().trim())) {
                    Toast.makeText(this, R.string.belrazo_please_input_topic, Toast.LENGTH_SHORT).show();
                } else {

                    // The list is a field kept across taps, so it is cleared first. Without this a
                    // second attempt would repeat IDs.
                    uniqueIds.clear();
                    // The current user's own ID is dropped from the shared selection so it is
                    // never sent as an invitee. This removal stays even if the request below
                    // throws.
                    UserSelectedManager.getInstance().getDatas().remove(MXAccountManager.getInstance().getMyUserID());
                    uniqueIds.addAll(UserSelectedManager.getInstance().getDatas().keySet());

                    // A checked chat button picks createChat. Any other state, including neither
                    // button checked, starts a meeting.
                    if (chat.isChecked()) {
                        try {
                            MXChatManager.getInstance().createChat(topic.getText().toString().trim(), uniqueIds, new MXChatManager.OnCreateChatListener() {
                                @Override
                                public void onCreateChatSuccess(String binderId) {
                                    Log.i("TAG", "Create Chat Success. The binderId = " + binderId);
                                }

                                @Override
                                public void onCreateChatFailed(int errorCode, String errorMsg) {
                                    Log.e("TAG", "Failed to create chat with code: " + errorCode + ", msg: " + errorMsg);
                                }
                            });
                        } catch (MXException.AccountManagerIsNotValid accountManagerIsNotValid) {
                            accountManagerIsNotValid.printStackTrace();
                            // Returning here skips setResult, clearing and finish. The screen
                            // stays open with its remaining selection.
                            return true;
                        }
                    } else {
                        try {
                            // Sends the same trimmed topic and invite list as the chat path. Only
                            // one of the two requests goes out per tap.
                            MXChatManager.getInstance().startMeet(topic.getText().toString().trim(), null, uniqueIds, new MXChatManager.OnStartMeetListener() {
                                @Override
                                public void onStartMeetDone(String meetId, String meetUrl) {
                                    Log.d("meet", "Meet started: " + meetId);
                                }

                                @Override
                                public void onStartMeetFailed(int errCode, String errMsg) {
                                    Log.e("meet", "onStartMeetFailed: " + errMsg);
                                }
                            });
                        } catch (MXSDKException.Unauthorized unauthorized) {
                            Log.e("meet", "Error when start meet", unauthorized);
                            // Both meeting exceptions are logged and, as in the chat path, leave
                            // the screen open.
                            return true;
                        } catch (
                                MXSDKException.MeetIsInProgress meetIsInProgress) {
                            Log.e("meet", "Error when start meet", meetIsInProgress);
                            return true;
                        }
                    }

                    // The result is set, the selection cleared and the screen closed right after
                    // the request is issued, without waiting for its callback. Failures reported by
                    // the callback are only logged.
                    setResult(RESULT_OK);
                    UserSelectedManager.getInstance().clearData();
                    finish();
                }

            }
            break;
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        // Home and finish both report the item as handled.
        return true;
    }

}
