/*
 * Last registration step. It takes the phone number from the intent. Tapping reset sends that
 * number and the trimmed password as a LoginRequestBean to UserManager.regist. Success shows a
 * toast, sets RESULT_OK and finishes, which lets RegisterStep2Activity finish in turn. Failure
 * toasts the server error when one was returned and keeps the screen open for another try.
 */
package cn.jalterex.cloudconnect.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.ErrorMsgUtil;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.LoginRequestBean;
import cn.jalterex.cloudconnect.account.bean.RegisterResponseBean;
import cn.jalterex.cloudconnect.tools.UUUtils;

/**
 * 注册第三步：设置密码
 */
public class RegisterStep3Activity extends BaseActivity {

    private EditText password;
    private Button reset;
    /**
     * Sent as the account identification. It is null if the launching intent did not include the
     * extra.
     */
    private String phonumber;//手机号码

    @Override
    public void setLayout() {
       phonumber=getIntent().getStringExtra("account_phone_number");

        setContentView(R.layout.activity_register_step3);
    }

    @Override
    public void bindView() {
        password = (EditText) findViewById(R.id.password);
        reset = (Button) findViewById(R.id.reset);
    }

    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop_with_menu);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        title.setText(R.string.action_set_password);
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void todo() {
        reset.setOnClickListener(new View.OnClickListener() {//设置密码并注册
            @Override
            public void onClick(View v) {
                // A password made only of spaces is rejected. The same trimmed text is what gets
                // sent, so leading and trailing spaces are never part of the stored password.
                if(UUUtils.isEmpty(password.getText().toString().trim())){
                    Toast.makeText(getBaseContext(),R.string.self_please_input_password,Toast.LENGTH_SHORT).show();
                }else{
                    showLoading();
                    LoginRequestBean request = new LoginRequestBean();
                    request.setIdentification(phonumber);
                    request.setPassword(password.getText().toString().trim());

                    // This call takes the listener before the request bean. The request's
                    // identification and password must already be set here.
                    UserManager.getInstance().regist(getBaseContext(), new UserServiceListener<RegisterResponseBean>() {
                        @Override
                        public void success(RegisterResponseBean object) {
                            hideLoading();
                            Toast.makeText(getBaseContext(),R.string.response_setpassword_success,Toast.LENGTH_SHORT).show();
                            setResult(Activity.RESULT_OK);
                            finish();
                        }

                        @Override
                        public void error(RegisterResponseBean object) {
                            // A null error object means there is no message to show, so only the
                            // loading state is cleared.
                            if(object!=null){
                                ErrorMsgUtil.toast(getBaseContext(),object);
                            }
                            hideLoading();
                        }
                    }, request);
                }
            }
        });
    }
}
