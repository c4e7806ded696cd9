/*
 * Second registration step. It reads the phone number and a verification token from the launching
 * intent, shows the number, and starts a 60-second countdown that keeps the resend button grey and
 * disabled. Typing a non-blank code enables the next button, which sends the token and code to
 * UserManager.verifyCode. On success it opens RegisterStep3Activity for a result, passing only the
 * phone number. A resend replaces the token with the one in the new response and restarts the same
 * timer. When step 3 returns RESULT_OK, this screen passes RESULT_OK back and finishes, so the
 * chain unwinds to whoever started it.
 */
package cn.jalterex.cloudconnect.activity;

import android.app.Activity;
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
import cn.jalterex.cloudconnect.account.bean.ReponseBean;
import cn.jalterex.cloudconnect.account.bean.VerifyReqeustBean;
import cn.jalterex.cloudconnect.tools.UUUtils;

/**
 * 注册第二步：输入验证码，倒计时60秒后可重新发送，确定进入下一步设置密码
 */
public class RegisterStep2Activity extends BaseActivity {

    private Button next;//下一步
    private Button send;//发送短信
    private EditText code;//输入验证码
    private TextView content;//显示短信
    private String phonenumber;
    /**
     * Token sent with the code when verifying. It comes from the intent and is overwritten after
     * each successful resend, so a later verify uses the newest token.
     */
    private String token;
    /**
     * One timer shared by the first countdown and every resend. onDestroy cancels it so its
     * callbacks stop updating the views after the screen is gone.
     */
    private TimeCount time;//定时

    @Override
    public void setLayout() {

        Intent intent = getIntent();
        // If either extra is missing the field stays null; string concatenation in initViewValue
        // then shows the phone number as the text "null".
        token = intent.getStringExtra("account_valicode_token");
        phonenumber = intent.getStringExtra("account_phone_number");

        setContentView(R.layout.activity_register_step2);
    }

    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop_with_menu);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        title.setText(R.string.action_register);
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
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
        content.setText(getString(R.string.account_valicode_has_been_send)+phonenumber);
    }

    @Override
    public void todo() {
        // 60000 ms total with 1000 ms ticks. onTick shows the remaining whole seconds and keeps
        // send disabled; onFinish turns it back on.
        time  = new TimeCount(60000, 1000);//构造CountDownTimer对象
        time.start();
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself and trims it, so input made only of spaces counts as
                // empty and leaves next grey and unclickable.
                if (UUUtils.isEmpty(code.getText().toString().trim())) {//判断文本不能为空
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
                // The blank check is repeated here because a click handler can still run. In that
                // case a toast asks for the code instead of sending an empty one.
                String strcode = code.getText().toString().trim();
                if(UUUtils.isEmpty(strcode)){
                    Toast.makeText(getBaseContext(),R.string.account_please_input_valicode,Toast.LENGTH_SHORT).show();
                }else {
                    // Loading is hidden in both callbacks. The error path shows the server message
                    // only when a response object came back.
                    showLoading();
                    VerifyReqeustBean request=new VerifyReqeustBean(token,strcode);
                    UserManager.getInstance().verifyCode( request,getBaseContext(), new UserServiceListener<ReponseBean>() {
                        @Override
                        public void success(ReponseBean object) {
                            hideLoading();
                            Intent intent = new Intent(getBaseContext(), RegisterStep3Activity.class);
                            intent.putExtra("account_phone_number", phonenumber);
                            // The request code is matched in onActivityResult. Step 3 receives the
                            // phone number but not the token.
                            startActivityForResult(intent, Conment.REGISTER_2_TO_3);
                        }

                        @Override
                        public void error(ReponseBean object) {
                            if(object!=null){
                                ErrorMsgUtil.toast(getBaseContext(),object);
                            }
                            hideLoading();
                        }
                    });
                }
            }
        });
        // Must come after setOnClickListener, because Android marks a view clickable when a click
        // listener is set. This keeps next disabled until the watcher sees text.
        next.setClickable(false);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown restart at the end of this handler runs as soon as the request is
                // sent, not when it answers. So the resend button is locked again even if sending
                // fails.
                showLoading();
                UserManager.getInstance().sendRegisterValidateCode(getBaseContext(), phonenumber, new UserServiceListener() {
                    @Override
                    public void success(Object object) {
                        hideLoading();
                        ReponseBean reponseBean=( ReponseBean)object;
                        // The raw listener hands over an Object, which is cast to ReponseBean. Its
                        // validate token replaces the one verify will send.
                        token=reponseBean.getValidate_token();
                    }

                    @Override
                    public void error(Object object) {
                        hideLoading();
                    }
                });
                // Calling start again begins a fresh 60-second count, and the first onTick greys
                // out and disables send.
                time.start();
            }
        });
        // Same ordering reason as for next: the listener has just made send clickable. It stays
        // off until the first countdown ends.
        send.setClickable(false);
    }

    @Override
    protected void onDestroy() {
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from step 3 closes this screen. A cancel or back press leaves
        // the user here to retry or resend.
        if (Conment.REGISTER_2_TO_3 == requestCode && resultCode == Activity.RESULT_OK) {//密码设置完毕成功
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * 时间控制器
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Undoes what onTick set: restores the resend label, the blue colour and clickability.
            send.setText(R.string.account_resend);
            send.setBackgroundColor(Color.parseColor("#1ebef0"));
            send.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            send.setClickable(false);
            send.setBackgroundColor(Color.GRAY);
            // Integer division floors the remaining time, e.g. 12800 ms left shows "12S".
            send.setText(millisUntilFinished / 1000 + "S");
        }
    }
}
