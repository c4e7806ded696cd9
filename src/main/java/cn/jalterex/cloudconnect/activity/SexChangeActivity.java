/*
 * Gender picker. It takes the current code and a title resource from the intent, checks the
 * matching radio button and tracks the user's choice in sextype. Leaving by the back key or the
 * home arrow returns the code in the USER_PROFILE_CONTENT extra with result code
 * CHANGE_CONTENT_RESULT.
 */
package cn.jalterex.cloudconnect.activity;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jalterex.cloudconnect.conment.Conment;
import cn.jalterex.cloudconnect.R;

/**
 * 用来进行性别的选择
 */
public class SexChangeActivity extends BaseActivity {
    private TextView title;//标题
    /**
     * Codes: 0 boy, 1 girl, 2 other, with 2 as the default when the extra is missing. Until the
     * user picks a button, the value received is the one sent back unchanged.
     */
    private int sextype;//性别
    /**
     * String resource id taken from the intent, defaulting to user_change_content.
     */
    private int titlename;//标题
    private RadioGroup sex;//性别

    @Override
    public void setLayout() {
        Intent intent=getIntent();
        sextype=intent.getIntExtra("USER_PROFILE_CONTENT",2);
        titlename=intent.getIntExtra("USER_PROFILE_TITLE",R.string.user_change_content);
        title.setText(titlename);
        setContentView(R.layout.activity_sex_change);
    }

    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop);
        title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        title.setText(R.string.user_change_content);
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void bindView() {
        sex= (RadioGroup) findViewById(R.id.sex);
    }

    @Override
    public void initViewValue() {

        // Any value other than 0 or 1 selects the other button. For example, 5 shows as other but
        // is still returned as 5 unless the user changes it.
        if(sextype==0){
            sex.check(R.id.boy);
        }else if(sextype==1){
            sex.check(R.id.girl);
        }else{
            sex.check(R.id.other);
        }
    }

    @Override
    public void todo() {
        sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button back to its code. An unknown id leaves sextype as it
                // was.
                switch (checkedId){
                    case R.id.boy:
                        sextype=0;
                        break;
                    case R.id.girl:
                        sextype=1;
                        break;
                    case R.id.other:
                        sextype=2;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        intent.putExtra("USER_PROFILE_CONTENT",sextype);
        // CHANGE_CONTENT_RESULT and the USER_PROFILE_CONTENT extra carry the chosen code back.
        // They are set before super.onBackPressed so they go out with the finish.
        setResult(Conment.CHANGE_CONTENT_RESULT,intent);
        super.onBackPressed();
    }

    /**
     * 处理导航栏的返回按钮
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bool=true;
        // The home arrow goes through onBackPressed, so the selection is returned the same way as
        // with the back key.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
        } else {
            bool=super.onOptionsItemSelected(item);
        }
        return bool;
    }
}
