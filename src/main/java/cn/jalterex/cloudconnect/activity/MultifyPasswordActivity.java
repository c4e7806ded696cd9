/*
 * Lets the user change their password. The old, new and confirmation fields are checked locally,
 * and only when every check passes is a `ChangePasswordRequestBean` sent through `UserManager`. On
 * success the screen shows a toast and closes; on error `ErrorMsgUtil` shows the error response.
 */
package cn.jalterex.cloudconnect.activity;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.ErrorMsgUtil;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.ChangePasswordRequestBean;
import cn.jalterex.cloudconnect.account.bean.ReponseBean;
import cn.jalterex.cloudconnect.tools.UUUtils;

public class MultifyPasswordActivity extends BaseActivity {
    private EditText oldPassword;
    private EditText newPassword;
    private EditText makeSurePassword;
    private Button motify;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_multify_password);
    }

    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop_with_menu);
        TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        tv.setText(R.string.action_motify_password);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void bindView() {
        oldPassword = (EditText) findViewById(R.id.oldpassword);
        newPassword = (EditText) findViewById(R.id.newpassword);
        makeSurePassword = (EditText) findViewById(R.id.makesurepassword);
        motify= (Button) findViewById(R.id.motify_password);
    }

    @Override
    public void todo() {
        motify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three values are trimmed, so leading and trailing spaces are not part of the
                // password, and an input of only spaces becomes an empty string.
                String oldpassword = oldPassword.getText().toString().trim();
                String newpassword = newPassword.getText().toString().trim();
                String passwordagain = makeSurePassword.getText().toString().trim();
                // The checks run in order: old password, new password, confirmation, then match.
                // Only the first failure is shown per click. Example: a new password of "abc" with
                // a confirmation of "abd" shows the not-same toast and sends no request.
                if (UUUtils.isEmpty(oldpassword)) {
                    UUUtils.showToast(getBaseContext(), R.string.self_please_enter_oldpassword);
                } else if (UUUtils.isEmpty(newpassword)) {
                    UUUtils.showToast(getBaseContext(), R.string.self_please_enter_newpassword);
                } else if (UUUtils.isEmpty(passwordagain)) {
                    UUUtils.showToast(getBaseContext(), R.string.self_please_enter_newpassword_again);
                } else if (!passwordagain.equals(newpassword)) {
                    UUUtils.showToast(getBaseContext(), R.string.self_the_password_is_not_same);
                } else {
                    // The request is built only after the new and confirmation values are equal,
                    // so the confirmation value itself is never sent.
                    UserManager.getInstance().changePassword(getBaseContext(), new ChangePasswordRequestBean(oldpassword, newpassword), new UserServiceListener<ReponseBean>() {
                        @Override
                        public void success(ReponseBean object) {
                            UUUtils.showToast(getBaseContext(), R.string.response_setpassword_success);
                            // The screen closes only on success. On error the fields keep their
                            // text, so the user can correct them and tap again.
                            MultifyPasswordActivity.this.finish();
                        }

                        @Override
                        public void error(ReponseBean object) {
                            ErrorMsgUtil.toast(getBaseContext(), object);
                        }
                    });
                }
            }
        });
    }
}
