/*
 * Hosts a stack of contact-list fragments with a clickable breadcrumb bar. Each replaceFragment
 * call adds a fragment to the back stack and appends a matching label to con_container, so the
 * crumb at index i belongs to the i-th pushed level. The back key, the up arrow and crumb clicks
 * pop the stack and trim the labels to match. A back-stack listener then recolours the last two
 * crumbs, hides the bar at one level and finishes the activity when the stack empties. The next
 * button in the action bar creates a chat, invites into a chat or invites to a meeting, depending
 * on the type extra.
 */
package cn.jalterex.cloudconnect.belrazo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalterex.cloudconnect.conment.Conment;
import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.activity.BaseActivity;
import cn.jalterex.cloudconnect.belrazo.bean.BelrazoInviteCallBack;
import cn.jalterex.cloudconnect.belrazo.fragment.MXContactsMain;
import cn.jalterex.cloudconnect.belrazo.manager.UserSelectedManager;

public class MXContactsActivity extends BaseActivity {

    private FragmentManager fm;

    private LinearLayout concon;
    private HorizontalScrollView scrollView;
    /**
     * Invite mode from the launching intent. The next-button handler compares it with
     * Conment.TYPE_OF_ADD and TYPE_OF_CHAT, and any other value means a meeting invite.
     */
    private int type;
    @Override
    public void setLayout() {
        type = getIntent().getIntExtra("BELRAZO_INVATE_TYPE",Conment.TYPE_OF_ADD);
        // Clears the shared selection singleton before the layout is built, so picks from an
        // earlier use of this screen do not carry into this one.
        UserSelectedManager.getInstance().clearData();
        setContentView(R.layout.activity_contacts);
    }



    @Override
    public void bindView() {
        scrollView = (HorizontalScrollView)findViewById(R.id.control);
        fm = getSupportFragmentManager();
        concon = (LinearLayout)findViewById(R.id.con_container);

        // The root fragment becomes the first back-stack entry and the first crumb. concon and fm
        // must already be assigned at this point, because replaceFragment uses both.
        replaceFragment(new MXContactsMain(),getResources().getString(R.string.self_cloud_contacts));
    }

    /**
     * 动态显示导航
     * @param fragment
     * @param str
     */
    public void replaceFragment(Fragment fragment, String str){

        //创建一个fragment传到方法中来:如果处于stack第一层，那么就显示“我的云通讯录”为标题
        // 如果stack层级超过1了，那么就按照层级，递级显示title
        fm.beginTransaction().addToBackStack(null).add(R.id.container, fragment).commit();

        // The transaction above adds rather than replaces, so earlier fragments stay underneath
        // the new one. The label built here is the crumb for that new level.
        TextView tv =  new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        tv.setText("\\"+str);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setPadding(0,0,0,0);

        tv.setTextColor(Color.parseColor("#1ebef0"));

        // The tag is this crumb's index, because it equals the child count before the view is
        // added: the root crumb gets 0, the next gets 1, and so on.
        tv.setTag(concon.getChildCount());

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int)v.getTag();
                pos++;
                // Trace with three crumbs tagged 0, 1 and 2. Clicking tag 0 gives pos 1, and 3-1
                // is nonzero, so the stack pops back to the entry identified by 0 (flags 0 keeps
                // that entry) and the two crumbs from index 1 on are removed. Clicking the last
                // crumb gives 3-3=0 and does nothing.
                if(concon.getChildCount()-pos != 0){
                    fm.popBackStack(pos-1,0);
                    concon.removeViews(pos,concon.getChildCount()-pos);
                }
            }
        });

        concon.addView(tv,lp);

    }
    @Override
    public void todo() {
        //我们这个页面包含层次等级关系，getBackStackEntryCount:为这些层级的数量。

        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // popBackStack runs asynchronously, so by the time this fires, onBackPressed or a
                // crumb click has already removed the trimmed labels and size reflects the new
                // depth.
                int size = concon.getChildCount();

                //将最后的文字色更加灰色
                if(size > 0){
                    TextView tvlast = (TextView)concon.getChildAt(size-1);
                    tvlast.setTextColor(Color.parseColor("#FFAFAFAF"));
                }

                //将最后第二个更加蓝色
                if(size > 1){
                    TextView tvlast2 = (TextView)concon.getChildAt(size-2);
                    tvlast2.setTextColor(Color.parseColor("#1ebef0"));
                }
                //当在最底层返回时，销毁activity
                if(fm.getBackStackEntryCount()==0){
                    finish();
                }else if(fm.getBackStackEntryCount()>1 && scrollView.getVisibility()==View.GONE)
                    scrollView.setVisibility(View.VISIBLE);
                else if(fm.getBackStackEntryCount()==1)
                    scrollView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow reuses onBackPressed, so it pops one level and its crumb instead of
                // leaving the screen directly.
                onBackPressed();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }


    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop_for_belrazo);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        ImageView menu = (ImageView)actionBar.getCustomView().findViewById(R.id.menu);
        title.setText(R.string.action_contacts);
        menu.setImageResource(R.drawable.nav_search);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(),MXSearchActivity.class);
                startActivity(intent);
            }
        });
        TextView next = (TextView)actionBar.getCustomView().findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BelrazoInviteCallBack inviteCallBack = BelrazoInviteCallBack.getInstance();
                if(Conment.TYPE_OF_ADD == type){
                    Intent intent = new Intent(getBaseContext(),MXCreateChatActivity.class);
                    // The request code is checked in onActivityResult, and RESULT_OK there also
                    // closes this picker.
                    startActivityForResult(intent, Conment.BELRAZO_CREATE_CHAT);
                }else if(Conment.TYPE_OF_CHAT == type){
                    // In chat and meeting modes the shared BelrazoInviteCallBack singleton does
                    // the inviting. Only the meeting branch closes this screen right away.
                    inviteCallBack.inviteChat(getBaseContext());
                }else{
                    inviteCallBack.inviteMeet();
                    finish();
                }

            }
        });
        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        //popBackStack：退回栈下一层。
        FragmentManager fm = getSupportFragmentManager();
        // The activity is not finished here; the back-stack listener finishes it once the last
        // entry has been popped.
        fm.popBackStack();
        if(concon.getChildCount()>0)
            concon.removeViewAt(concon.getChildCount() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled create-chat screen, leaves the picker open.
        if (requestCode == Conment.BELRAZO_CREATE_CHAT && resultCode == RESULT_OK) {
            finish();
        }
    }
}
