package cn.jalterex.cloudconnect.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.adapter.BelrazoAdapter;
import cn.jalterex.cloudconnect.adapter.ProfileListAdapter;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.bean.EventBusAction;
import cn.jalterex.cloudconnect.contacts.ContactsManager;
import cn.jalterex.cloudconnect.belrazo.activity.MXContactsActivity;
import cn.jalterex.cloudconnect.widgets.recycleview.PullToRefreshRecycleView;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwapRecyclerView;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuView;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.DividerItemDecoration;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.SwipeMenu;

import com.belrazo.binder.sdk.MXException;
import com.belrazo.binder.sdk.OnEndMeetListener;
import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXChatCustomizer;
import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXGroupChatSession;
import com.belrazo.sdk.MXGroupChatSessionCallback;
import com.belrazo.sdk.MXSDKException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BelrazoActivity extends BaseActivity implements MXChatManager.OnOpenChatListener, MXChatManager.OnStartMeetListener, MXAccountManager.MXAccountLinkListener {
    private static String TAG = BelrazoActivity.class.getSimpleName();
    private BelrazoAdapter adapter;// 数据适配器
    private EditText search;// 搜索框
    private SwapRecyclerView recyclerView;// 数据显示控件
    /**
     * This is the full, unfiltered list. Search never shrinks it, so it can hold more rows than
     * the adapter currently shows.
     */
    private List<MXGroupChatSession> datas;// 数据
    private Handler handler;// 主线程handler
    private MXChatManager mxChatManager;// 摩库api封装
    private SharedPreferences sharedPreferences;
    /**
     * Read once from the `IS_GENERAL` preference, with a default of true. A later change to the
     * preference is only seen when `setLayout` runs again. `joinMeet` uses it to pick the display
     * name.
     */
    private boolean isGeneral;
    private MainApplication application;

    @Override
    public void setLayout() {

        application = (MainApplication) this.getApplication();
        sharedPreferences = application.getSharedPreferences();
        isGeneral = sharedPreferences.getBoolean("IS_GENERAL", true);

        // The delayed refresh `Runnable` is posted to this handler, so it runs on the looper of
        // the thread that called `setLayout`.
        handler = new Handler();// 初始化主线程handler
        mxChatManager = MXChatManager.getInstance();// 初始化摩库api封装
        setContentView(R.layout.activity_belrazo);
    }

    @Override
    public void bindView() {
        search = (EditText) this.findViewById(R.id.search);
        recyclerView = (SwapRecyclerView) this.findViewById(R.id.container);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setEmptyView(findViewById(R.id.empty));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
    }

    @Override
    public void initViewValue() {
        // This needs `recyclerView` from `bindView`. When the SDK returns null, `datas` stays an
        // empty list, so the adapter never gets null.
        datas = new ArrayList<>();
        //获取摩库所有会话
        if (mxChatManager.getGroupChatSessions() != null) {
            datas.addAll(mxChatManager.getGroupChatSessions());
        }
        sortData();
        adapter = new BelrazoAdapter(this, datas);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Meetings always come before chats. Chats are ordered by descending `getLastFeedTimeStamp`,
     * and two meetings compare as equal. `Collections.sort` is stable, so meetings keep their
     * current relative order. Example: chat A at 100, chat B at 200 and meeting M sort to M, B, A.
     */
    private void sortData() {
        //根据最后一次聊天时间做个简单的排序
        Collections.sort(datas, new Comparator<MXGroupChatSession>() {
            @Override
            public int compare(MXGroupChatSession lhs, MXGroupChatSession rhs) {
                // `lhs` is a chat here. A meeting on the right goes first (1); otherwise the newer
                // timestamp goes first.
                if (lhs.isAMeet() == false) {
                    if (rhs.isAMeet()) {
                        return 1;
                    } else if (lhs.getLastFeedTimeStamp() < rhs.getLastFeedTimeStamp()) {
                        return 1;
                    } else if (lhs.getLastFeedTimeStamp() > rhs.getLastFeedTimeStamp()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    // `lhs` is a meeting. Against another meeting the result is 0, so their order
                    // is kept; against a chat the result is -1, so the meeting goes first.
                    return rhs.isAMeet() ? 0 : -1;
                }
            }
        });
    }

    /**
     * This needs `adapter` from `initViewValue`, because every listener below uses it.
     */
    @Override
    public void todo() {
        //增加搜索功能
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs inside the adapter on every keystroke; datas itself is left
                // unchanged, so a swipe takes its row from the adapter's shown list.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //增加删除摩库会话功能
        adapter.setOnMenuItemClickListener(new SwipeMenuView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                Log.e("postion", datas.size() + ":" + position);
                // The menu position counts one ahead of `adapter.getData()`, so position 1 is the
                // first shown session. Indexing the shown list rather than `datas` keeps the right
                // row while a filter is active.
                MXGroupChatSession groupChatSession = adapter.getData().get(position - 1);
                int code = mxChatManager.deleteChat(groupChatSession.getSessionID());// 删除此会话
                // Only code 500 keeps the row. Any other code removes the session from both
                // `datas` and the shown list. If `onGroupChatSessionDeleted` later reports the
                // same session, `deleteSession` finds no match and `datas.remove(null)` changes
                // nothing.
                if (code != 500) {
                    datas.remove(groupChatSession);
                    adapter.getData().remove(groupChatSession);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // 下拉刷新
        recyclerView.setLoadingListener(new PullToRefreshRecycleView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The reload runs 2000 ms later. `refreshComplete` is called only after `datas`
                // has been rebuilt and sorted.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        datas.clear();
                        if (mxChatManager.getGroupChatSessions() != null) {
                            datas.addAll(mxChatManager.getGroupChatSessions());
                        }
                        sortData();
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }
                }, 2000);
            }
        });

        // 点击事件回调
        adapter.setOnItemClickListener(new ProfileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object data, int position) {
                MXGroupChatSession mxGroupChatSession = (MXGroupChatSession) data;
                // A session that is neither a chat nor a meeting is ignored on tap.
                if (mxGroupChatSession.isAChat()) {
                    openChat(mxGroupChatSession.getSessionID());// 打开群聊
                } else if (mxGroupChatSession.isAMeet()) {
                    joinMeet(mxGroupChatSession.getMeetID());// 参加会议
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object data, int position) {
                return false;
            }
        });

        // 结束会议监听器
        mxChatManager.endMeet(new OnEndMeetListener() {
            @Override
            public void onMeetEnded(String meetId) {
                datas.clear();
                List<MXGroupChatSession> sessions = MXChatManager.getInstance().getGroupChatSessions();
                if (sessions != null) {
                    datas.addAll(sessions);
                }
                sortData();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onMeetEndFailed(int code, String message) {

            }
        });

        // The same setting is applied again in `onOpenChatSuccess`.
        MXChatCustomizer.setCopyrightForceInvisible(true);

        // 创建会话监听
        mxChatManager.setGroupChatSessionCallback(new MXGroupChatSessionCallback() {
            @Override
            public void onGroupChatSessionCreated(MXGroupChatSession mxGroupChatSession) {
                // A new session is appended without sorting, so it stays at the end until the next
                // sort.
                datas.add(mxGroupChatSession);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onGroupChatSessionUpdated(MXGroupChatSession mxGroupChatSession) {
                updateSession(mxGroupChatSession);
                // The unread-message event is posted after the list has been updated, so
                // subscribers run after the row has changed.
                EventBus.getDefault().post(new EventBusAction(EventBusAction.REFRESH_UNREADMSG));
            }

            @Override
            public void onGroupChatSessionDeleted(MXGroupChatSession mxGroupChatSession) {
                deleteSession(mxGroupChatSession);
            }
        });
    }

    /**
     * The SDK's new object replaces the stored one. The stored entry is matched by session ID when
     * it is a chat, or by meet ID when it is a meeting. The new object is inserted at index 0
     * before `sortData`, and because the sort is stable, an updated meeting ends up ahead of the
     * other meetings. When nothing matches, `remove(null)` changes nothing and the session is
     * simply added.
     */
    private void updateSession(MXGroupChatSession session) {

        if (session != null) {
            MXGroupChatSession chatSession = null;
            for (int i = 0; i < datas.size(); i++) {
                MXGroupChatSession groupChatSession = datas.get(i);
                if (groupChatSession.isAChat() && groupChatSession.getSessionID().equals(session.getSessionID())) {
                    chatSession = groupChatSession;
                    break;
                }
                if (groupChatSession.isAMeet() && groupChatSession.getMeetID().equals(session.getMeetID())) {
                    chatSession = groupChatSession;
                    break;
                }
            }
            datas.remove(chatSession);
            datas.add(0, session);
            sortData();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This matches the stored entry the same way as `updateSession`. No re-sort is needed, because
     * removing an entry keeps the rest in order.
     */
    private void deleteSession(MXGroupChatSession session) {
        if (session != null) {
            MXGroupChatSession chatSession = null;
            for (int i = 0; i < datas.size(); i++) {
                MXGroupChatSession groupChatSession = datas.get(i);
                if (groupChatSession.isAChat() && groupChatSession.getSessionID().equals(session.getSessionID())) {
                    chatSession = groupChatSession;
                    break;
                }
                if (groupChatSession.isAMeet() && groupChatSession.getMeetID().equals(session.getMeetID())) {
                    chatSession = groupChatSession;
                    break;
                }
            }
            datas.remove(chatSession);
            adapter.notifyDataSetChanged();
        }
    }

    //打开群聊
    private void openChat(String chatSessionID) {
        try {
            // `this` receives the open result through `onOpenChatSuccess` or `onOpenChatFailed`.
            // An invalid account manager is only printed, so the tap has no visible effect.
            mxChatManager.openChat(chatSessionID, this);
        } catch (MXException.AccountManagerIsNotValid accountManagerIsNotValid) {
            accountManagerIsNotValid.printStackTrace();
        }
    }

    @Override
    public void onLinkAccountDone(boolean isSuccess) {

    }

    //参加会议
    private void joinMeet(String meetId) {
        // When a meeting is already in progress the tap does nothing. Otherwise the name is the
        // contacts user's username when `isGeneral` is true, or `UserManager.user`'s full name
        // when it is false. The join result is only logged.
        boolean isAMeetingInProgress = MXChatManager.getInstance().isAMeetingInProgress();
        try {
            if (!isAMeetingInProgress) {
                String userName = "";
                if (isGeneral)
                    userName = ContactsManager.getInstance().getUser().getUsername();
                else
                    userName = UserManager.user.getFull_name();

                MXChatManager.getInstance().joinMeet(meetId, userName, new MXChatManager.OnJoinMeetListener() {
                    @Override
                    public void onJoinMeetDone(String meetId, String meetUrl) {
                        Log.d(TAG, "Joined meet: " + meetId);
                    }

                    @Override
                    public void onJoinMeetFailed() {
                        Log.e(TAG, "Unable to join meet.");
                    }
                });
            }
        } catch (MXSDKException.MeetIsInProgress meetIsInProgress) {
            Log.e(TAG, "Error when join meet", meetIsInProgress);
        }
    }

    @Override
    public void onStartMeetDone(String session_id, String meetId) {

    }

    @Override
    public void onStartMeetFailed(int code, String errorMsg) {

    }

    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop_with_menu);
        TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        tv.setText(R.string.action_chat);
        ImageView addToChat = (ImageView) actionBar.getCustomView().findViewById(R.id.menu);
        addToChat.setImageResource(R.drawable.icon_add);
        addToChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add icon opens `MXContactsActivity`.
                Intent intent = new Intent(getBaseContext(), MXContactsActivity.class);
                BelrazoActivity.this.startActivity(intent);
            }
        });
        // `setDisplayOptions(int)` replaces every display flag. Home-as-up is therefore enabled
        // after it; done in the other order, the up arrow would be cleared.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public void onOpenChatSuccess() {
        MXChatCustomizer.setCopyrightForceInvisible(true);
    }


    @Override
    public void onOpenChatFailed(int code, String messsage) {
    }
}
