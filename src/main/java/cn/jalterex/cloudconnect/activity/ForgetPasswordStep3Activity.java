/*
 * Completes the password reset: it reads the new password, wraps it in a ResetPasswordReqeustBean
 * and calls UserManager.resetPassword. The call uses the account token that step 2 obtained from
 * code verification. On success it shows a confirmation, sets RESULT_OK and finishes, which lets
 * step 2 and then step 1 close in turn. On failure the screen stays open with the error shown so
 * the user can try again.
 */
package cn.jalterex.cloudconnect.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.ErrorMsgUtil;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.BaseResponse;
import cn.jalterex.cloudconnect.account.bean.ResetPasswordReqeustBean;
import cn.jalterex.cloudconnect.tools.UUUtils;

public class ForgetPasswordStep3Activity extends BaseActivity {
    private EditText password;
    private Button reset;
    /**
     * Holds the account token from step 2's verify response, which is passed to resetPassword with
     * the request.
     */
    private String token;
    private String phonumber;

    @Override
    public void setLayout() {
        Intent intent = getIntent();
        token = intent.getStringExtra("account_token");
        phonumber = intent.getStringExtra("account_phone_number");
        setContentView(R.layout.activity_forget_password_step3);
    }

    @Override
    public void bindView() {
        password = (EditText) findViewById(R.id.password);
        reset = (Button) findViewById(R.id.reset);
    }

    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop_with_menu);
        TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        titleView.setText(R.string.action_reset_password);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void todo() {
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only local check is for input that is blank after trimming. Nothing else
                // about the new password is tested before sending.
                String password_string = password.getText().toString().trim();
                if (UUUtils.isEmpty(password_string)) {
                    Toast.makeText(getBaseContext(), R.string.self_please_input_password, Toast.LENGTH_SHORT).show();
                } else {
                    ResetPasswordReqeustBean request = new ResetPasswordReqeustBean(password.getText().toString().trim());
                    showLoading();
                    UserManager.getInstance().resetPassword(getBaseContext(), token, request, new UserServiceListener() {
                        @Override
                        public void success(Object success) {
                            hideLoading();
                            Toast.makeText(getBaseContext(), R.string.response_resetpassword_success, Toast.LENGTH_SHORT).show();
                            // RESULT_OK is what step 2's onActivityResult waits for before it
                            // closes itself and forwards the result to step 1.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void error(Object error) {
                            // A null error shows nothing. The loading indicator is still hidden so
                            // the reset button can be pressed again.
                            if (error != null) {
                                ErrorMsgUtil.toast(getBaseContext(), (BaseResponse)error);
                            }
                            hideLoading();
                        }
                    });
                }
            }
        });
    }
}
