/*
 * Collects a phone number for the first step of a password reset and asks UserManager to send a
 * validation code to it. It then opens ForgetPasswordStep2Activity, passing the returned validate
 * token and the number. The next button becomes clickable only while UUUtils.checkMobileNumber
 * accepts the current text, but the click handler itself checks only for blank input. A loading
 * indicator is shown before the request and hidden in both callbacks. When step 2 later returns
 * RESULT_OK for Conment.FORGETPASSWORD_1_TO_2, this screen finishes as well.
 */
package cn.jalterex.cloudconnect.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalterex.cloudconnect.conment.Conment;
import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.ErrorMsgUtil;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.BaseResponse;
import cn.jalterex.cloudconnect.account.bean.ReponseBean;
import cn.jalterex.cloudconnect.tools.UUUtils;

public class ForgetPasswordActivity extends BaseActivity {
    private EditText phone_number;
    private Button next;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    public void bindView() {
        phone_number = (EditText)findViewById(R.id.phone_number);
        next = (Button) findViewById(R.id.next);
    }

    @Override
    public void todo() {
        // The button is re-evaluated on every edit. A number that passes checkMobileNumber enables
        // it with the active colour, and any other text disables it and greys it out.
        phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (UUUtils.checkMobileNumber(s.toString())) {
                    next.setClickable(true);
                    next.setBackgroundColor(Color.parseColor("#1ebef0"));
                } else {
                    next.setClickable(false);
                    next.setBackgroundColor(Color.parseColor("#eaeaea"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite its name, password holds the trimmed text of the phone number field, so
                // surrounding spaces never reach the request.
                String password = phone_number.getText().toString().trim();
                if (UUUtils.isEmpty(password)) {
                    Toast.makeText(getBaseContext(), R.string.self_please_input_phone, Toast.LENGTH_SHORT).show();
                } else {
                    showLoading();
                    // The value is copied into a final local so the anonymous listener below can
                    // read it. The same string is sent to step 2 under the account_phone_number
                    // key.
                    final String uniqueid = password;
                    //获取验证码token
                    UserManager.getInstance().sendForgetPWValidateCode(getBaseContext(), uniqueid, new UserServiceListener() {
                        @Override
                        public void success(Object success) {
                            hideLoading();
                            // The success object is cast to ReponseBean. Its validate token is
                            // what step 2 pairs with the entered code when it calls verifyCode.
                            String token = ((ReponseBean)success).getValidate_token();
                            Intent intent = new Intent(getBaseContext(), ForgetPasswordStep2Activity.class);
                            intent.putExtra("account_valicode_token", token);
                            intent.putExtra("account_phone_number", uniqueid);
                            // The request code is matched in onActivityResult. Step 2 returns
                            // RESULT_OK only after step 3 succeeds, so a completed reset closes
                            // this screen too.
                            startActivityForResult(intent, Conment.FORGETPASSWORD_1_TO_2);
                            Toast.makeText(getBaseContext(), R.string.account_valiconde_has_been_send_toyourphone, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void error(Object error) {
                            if (error != null) {
                                ErrorMsgUtil.toast(getBaseContext(), (BaseResponse)error);
                            }
                            hideLoading();
                        }
                    });
                }
            }
        });
        // setOnClickListener makes a view clickable, so the button is disabled again here until
        // the text watcher sees a valid number.
        next.setClickable(false);
    }

    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop_with_menu);
        TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        titleView.setText(R.string.action_forget_password);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Any other request code, or a step 2 that was backed out of, leaves this screen open so the
     * user can edit the number and request a code again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Conment.FORGETPASSWORD_1_TO_2 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
