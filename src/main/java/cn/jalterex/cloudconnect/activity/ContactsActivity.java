/*
 * Contacts browser that stacks fragments and mirrors the stack as a row of breadcrumb TextViews in
 * concon. replaceFragment adds a fragment to the back stack and appends a crumb tagged with its
 * index. Tapping a crumb pops back to that level and removes the later crumbs, and back or up pops
 * one level and drops the last crumb. A back-stack listener recolours the last two crumbs, shows
 * the crumb bar only when more than one level exists, and finishes the activity when the stack
 * empties. Crumb count and stack depth must stay equal, because crumb tags are passed to
 * popBackStack as entry ids.
 */
package cn.jalterex.cloudconnect.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.fragment.ContactsMain;

public class ContactsActivity extends BaseActivity {
    private LinearLayout concon;
    private FragmentManager fm;
    private HorizontalScrollView scrollView;

    @Override
    public void setLayout() {
        super.setLayout();
        setContentView(R.layout.activity_contacts);
    }

    @Override
    public void bindView() {
        super.bindView();
        scrollView = (HorizontalScrollView) findViewById(R.id.control);

        fm = getSupportFragmentManager();
        concon = (LinearLayout) findViewById(R.id.con_container);
        replaceFragment(new ContactsMain(), getResources().getString(R.string.self_cloud_contacts));
    }

    public void replaceFragment(final Fragment fragment, String name){
        // add rather than replace keeps earlier fragments in the container, and addToBackStack
        // lets each pop restore the previous level.
        fm.beginTransaction()
                .addToBackStack(null)
                .add(R.id.container, fragment)
                .commit();

        TextView button = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        // A leading backslash acts as the separator between crumbs.
        button.setText("\\" + name);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(16);
        button.setPadding(0, 0, 0, 0);
        button.setTextColor(Color.parseColor("#1ebef0"));
        // The tag is the crumb's index taken before it is added: 0 for the root crumb, 2 for the
        // third.
        button.setTag(concon.getChildCount());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With crumbs 0, 1 and 2 (count 3), tapping crumb 1 gives pos 2. Since 3 minus 2
                // is not 0, popBackStack(1, 0) pops the entries above id 1 and removeViews(2, 1)
                // drops crumb 2. Tapping the last crumb gives 0 and does nothing.
                int pos = ((Integer) view.getTag() + 1);
                if(concon.getChildCount() - pos != 0){
                    fm.popBackStack(pos - 1, 0);
                    concon.removeViews(pos, concon.getChildCount() - pos);
                }
            }
        });

        concon.addView(button, layoutParams);
    }

    @Override
    public void todo() {
        super.todo();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                // By the time this runs, the crumb row has already been extended or trimmed
                // synchronously, so size reflects the new depth.
                int size = concon.getChildCount();

                if(size > 0) {
                    // The current level's crumb takes a second colour, and the crumb before it
                    // reverts to the colour new crumbs are created with.
                    TextView button = (TextView) concon.getChildAt(size - 1);
                    button.setTextColor(Color.parseColor("#FFAFAFAF"));
                }

                if(size > 1){
                    TextView button = (TextView) concon.getChildAt(size - 2);
                    button.setTextColor(Color.parseColor("#1ebef0"));
                }

                // Popping the root empties the stack and closes the screen; exactly one level
                // hides the crumb bar, and more than one shows it.
                if(fm.getBackStackEntryCount() == 0){
                    finish();
                }else if(fm.getBackStackEntryCount() > 1 && scrollView.getVisibility() == View.GONE) {
                    scrollView.setVisibility(View.VISIBLE);
                }else if(fm.getBackStackEntryCount() == 1){
                    scrollView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
               // Up acts like back and pops one level, instead of BaseActivity's parent
               // navigation.
               onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void setActionBar() {
        super.setActionBar();
        actionBar.setCustomView(R.layout.navtop_with_menu);

        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        ImageView menu = (ImageView) actionBar.getCustomView().findViewById(R.id.menu);

        title.setText(R.string.action_contacts);
        menu.setImageResource(R.drawable.nav_search);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), SearchActivity.class);
                startActivity(intent);
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity directly; finishing happens in
        // the listener once the last entry is popped.
        FragmentManager fm =getSupportFragmentManager();
        fm.popBackStack();
        // The crumb is removed at once while the pop is applied later, so the listener sees the
        // trimmed row.
        if(concon.getChildCount() > 0){
            concon.removeViewAt(concon.getChildCount() - 1);
        }
    }
}
