/*
 * Runs the first registration step: the user enters a phone number, and a validation code is
 * requested for it. Next is clickable and blue only while `UUUtils.checkMobileNumber` accepts the
 * text. A successful request opens `RegisterStep2Activity` with the returned validate token and
 * the number. When that step returns `RESULT_OK`, this screen finishes as well.
 */
package cn.jalterex.cloudconnect.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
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
import cn.jalterex.cloudconnect.tools.UUUtils;

public class RegisterActivity extends BaseActivity {
    private EditText phone_number;
    private Button next;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_register);
    }

    @Override
    public void bindView() {
        phone_number = (EditText) findViewById(R.id.phone_number);
        next = (Button) findViewById(R.id.next);
    }

    @Override
    public void todo() {
        phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This is re-evaluated on every text change. The button flips to enabled on the
                // keystroke that makes the number valid, and back again when a later edit makes it
                // invalid.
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
                // `uniqueid` is final so that the callback below can pass it on. The empty check
                // still guards the click.
                final String uniqueid = phone_number.getText().toString().trim();
                if (UUUtils.isEmpty(uniqueid)) {
                    Toast.makeText(getBaseContext(), R.string.self_please_input_phone, Toast.LENGTH_SHORT).show();
                } else {
                    // The loading indicator is shown before the request. Both the success and the
                    // error callback hide it.
                    showLoading();
                    UserManager.getInstance().sendRegisterValidateCode(getBaseContext(), uniqueid, new UserServiceListener<ReponseBean>() {
                        @Override
                        public void success(ReponseBean object) {
                            hideLoading();
                            String token = object.getValidate_token();
                            Intent intent = new Intent(getBaseContext(), RegisterStep2Activity.class);
                            // Step two receives the token and number under these extra keys, so it
                            // has to read them with the same names.
                            intent.putExtra("account_valicode_token", token);
                            intent.putExtra("account_phone_number", uniqueid);
                            // The request code is matched in onActivityResult.
                            RegisterActivity.this.startActivityForResult(intent, Conment.REGISTER_1_TO_2);
                            Toast.makeText(getBaseContext(), R.string.account_valiconde_has_been_send_toyourphone, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void error(ReponseBean object) {
                            // A null error response shows no message, but the loading indicator is
                            // still hidden.
                            if (object != null)
                                ErrorMsgUtil.toast(getBaseContext(), object);
                            hideLoading();
                        }
                    });
                }
            }
        });
        // `setOnClickListener` makes a view clickable, so this call has to come after it. Without
        // it, Next would start enabled on an empty field until the first text change.
        next.setClickable(false);
    }

    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop_with_menu);
        TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        tv.setText(R.string.action_register);
        // `setDisplayOptions(int)` replaces every display flag, so home-as-up is set after it.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a back press from step two, leaves this screen open so the
        // number can be edited.
        if (requestCode == Conment.REGISTER_1_TO_2 && resultCode == RESULT_OK) {
            finish();
        }

    }
}
