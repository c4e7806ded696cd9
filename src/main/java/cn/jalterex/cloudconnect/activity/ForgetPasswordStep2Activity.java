/*
 * Handles the second step of the password reset: it shows which number the code went to and lets
 * the user type the code they received. It exchanges the validate token plus that code for an
 * account token through UserManager.verifyCode. token and phonenumber come from the step 1 intent,
 * and a successful resend replaces token, so the next verify uses whichever token arrived last. A
 * 60 second TimeCount keeps the resend button locked and shows the remaining seconds. On success
 * it opens ForgetPasswordStep3Activity, and when that returns RESULT_OK it passes RESULT_OK back
 * to step 1 and finishes.
 */
package cn.jalterex.cloudconnect.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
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
import cn.jalterex.cloudconnect.account.bean.VerifyReqeustBean;
import cn.jalterex.cloudconnect.tools.UUUtils;

public class ForgetPasswordStep2Activity extends BaseActivity {
    private EditText code;
    private Button next;
    private Button send;
    private TextView content;
    private TimeCount time;
    /**
     * Holds the validate token from step 1, overwritten on each successful resend, and sent with
     * the entered code to verifyCode.
     */
    private String token;
    private String phonenumber;

    @Override
    public void setLayout() {
        // The extras use the keys that step 1 writes. getStringExtra returns null for a missing
        // key, which would leave the field null.
        Intent intent = getIntent();
        token = intent.getStringExtra("account_valicode_token");
        phonenumber = intent.getStringExtra("account_phone_number");
        setContentView(R.layout.activity_forget_password_step2);
    }

    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop_with_menu);
        TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        titleView.setText(R.string.action_forget_password);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void bindView() {
        code = (EditText) findViewById(R.id.valicode);
        send = (Button) findViewById(R.id.send_sms);
        next = (Button) findViewById(R.id.next);
        content = (TextView) findViewById(R.id.content);
    }

    @Override
    public void initViewValue() {
        // The number is appended directly after the string resource, with no separator added by
        // this code.
        content.setText(getString(R.string.account_valicode_has_been_send) + phonenumber);
    }

    @Override
    public void todo() {
        // 60000 ms in total with a tick every 1000 ms gives about sixty ticks before onFinish
        // enables resend. The timer starts at once because step 1 has just sent a code.
        time = new TimeCount(60000, 1000);
        time.start();
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (UUUtils.isEmpty(code.getText().toString().trim())) {
                    next.setClickable(false);
                    next.setBackgroundColor(Color.parseColor("#eaeaea"));
                } else {
                    next.setClickable(true);
                    next.setBackgroundColor(Color.parseColor("#1ebef0"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String strcode = code.getText().toString().trim();
                if (UUUtils.isEmpty(strcode)) {
                    Toast.makeText(getBaseContext(), R.string.account_please_input_valicode, Toast.LENGTH_SHORT).show();
                } else {
                    showLoading();
                    // Pairs the current token, which a resend may have replaced, with the trimmed
                    // code.
                    VerifyReqeustBean request = new VerifyReqeustBean(token, strcode);
                    UserManager.getInstance().verifyCode(request, getBaseContext(), new UserServiceListener() {
                        @Override
                        public void success(Object success) {
                            hideLoading();
                            Intent intent = new Intent(getBaseContext(), ForgetPasswordStep3Activity.class);
                            intent.putExtra("account_phone_number", phonenumber);
                            // Step 3 receives the account token from the verify response, not the
                            // validate token, and passes it to resetPassword.
                            intent.putExtra("account_token", ((ReponseBean)success).getToken());
                            // The request code is matched in onActivityResult to pass step 3's
                            // success back.
                            startActivityForResult(intent, Conment.FORGETPASSWORD_2_TO_3);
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
        // The button is disabled after attaching the listener, because setOnClickListener makes it
        // clickable again.
        next.setClickable(false);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // Requests a fresh code for the same number. Only token is updated on success, and
                // a failure just hides the loading indicator without showing a message.
                UserManager.getInstance().sendForgetPWValidateCode(getBaseContext(), phonenumber, new UserServiceListener() {
                    @Override
                    public void success(Object success) {

                        hideLoading();
                        token = ((ReponseBean)success).getValidate_token();
                    }

                    @Override
                    public void error(Object error) {
                        hideLoading();
                    }
                });
                // The countdown starts as soon as the request is sent, without waiting for the
                // response, so resend is locked for the next sixty seconds either way.
                time.start();
            }
        });
        // Resend stays off until the first countdown finishes and onFinish turns it back on.
        send.setClickable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Conment.FORGETPASSWORD_2_TO_3 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls that would otherwise update the send
        // button of a destroyed activity.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            send.setText(R.string.account_resend);
            send.setBackgroundColor(Color.parseColor("#1ebef0"));
            send.setClickable(true);
        }

        /**
         * Integer division truncates, so 45300 ms remaining shows as 45S. Clickable is set to
         * false on each tick to keep the button locked for the whole countdown.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            send.setClickable(false);
            send.setBackgroundColor(Color.GRAY);
            send.setText(millisUntilFinished / 1000 + "S");
        }
    }
}
