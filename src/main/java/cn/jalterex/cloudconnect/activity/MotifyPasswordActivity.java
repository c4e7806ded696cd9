/*
 * Sends a password change to the server for a user whose username, realm and server arrive as
 * intent extras. The user types the old and new passwords, and UUManager.motifyPassword sends them
 * with the prefilled username and realm. On success, the trimmed new password goes back to the
 * caller in a "password" extra with RESULT_OK and the screen closes. On failure, the error code in
 * the response picks which toast to show, and the screen stays open for another try.
 */
package cn.jalterex.cloudconnect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.tools.UUUtils;
import cn.jalterex.uuspeed.bean.UUMotifyPasswordRequest;
import cn.jalterex.uuspeed.bean.UUMotifyPasswordResponse;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.manager.UUManager;

public class MotifyPasswordActivity extends BaseActivity {
    private Button submit;
    private EditText username;
    private EditText realm;
    private EditText oldpassword;
    private EditText newpassword;

    /**
     * Server address from the "server" extra; it is used only as the request target and is never
     * shown in a field.
     */
    private String server;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_motify_password);
    }

    @Override
    public void bindView() {
        Intent intent = getIntent();
        // getExtras returns null when the intent carries no extras, so this screen expects to be
        // started with username, realm and server set.
        Bundle data = intent.getExtras();

        this.submit = (Button)findViewById(R.id.motify_password);
        this.username = (EditText)findViewById(R.id.username);
        this.realm = (EditText)findViewById(R.id.realm);
        this.oldpassword = (EditText)findViewById(R.id.oldpassword);
        this.newpassword = (EditText)findViewById(R.id.newpassword);

        // Username and realm are prefilled from the extras but stay editable, and the request
        // sends whatever the fields hold at submit time.
        this.username.setText(data.getString("username"));
        this.realm.setText(data.getString("realm"));
        this.server = data.getString("server");
    }

    @Override
    public void todo() {
        this.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both password fields are checked after trimming, the old one first; a blank
                // field only shows a toast and sends nothing.
                if(UUUtils.isEmpty(oldpassword.getText().toString().trim())){
                    Toast.makeText(getBaseContext(), R.string.self_please_input_oldpassword, Toast.LENGTH_SHORT).show();
                }else if(UUUtils.isEmpty(newpassword.getText().toString().trim())){
                    Toast.makeText(getBaseContext(), R.string.self_please_input_newpassword, Toast.LENGTH_SHORT).show();
                }else {
                    // The spinner stays up until one of the callbacks hides it.
                    showLoading();

                    // The request carries the trimmed username, old password, new password and
                    // realm in that order, plus the server as its target.
                    UUManager.getInstance().motifyPassword(new UULicense<UUMotifyPasswordResponse>() {
                        @Override
                        public void success(UUMotifyPasswordResponse uuMotifyPasswordResponse) {
                           hideLoading();
                            Intent intent = new Intent();
                            // The trimmed new password is read from the field again and returned,
                            // so the caller can store it.
                            intent.putExtra("password", newpassword.getText().toString().trim());
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void error(UUMotifyPasswordResponse data, Exception e) {
                            // Each known code from data.getError() maps to its own string
                            // resource; for example, -10002 shows uu_realm_not_exist and -10004
                            // shows uu_server_is_busy.
                            hideLoading();
                            // server error codes
                            if(data.getError() == -10000) {
                                Toast.makeText(getBaseContext(), R.string.uu_reqeust_method_error, Toast.LENGTH_SHORT).show();
                            }else if(data.getError() == -10001) {
                                Toast.makeText(getBaseContext(), R.string.uu_invate_paramter, Toast.LENGTH_SHORT).show();
                            }else if(data.getError() == -10002) {
                                Toast.makeText(getBaseContext(), R.string.uu_realm_not_exist, Toast.LENGTH_SHORT).show();
                            }else if(data.getError() == -10003) {
                                Toast.makeText(getBaseContext(), R.string.uu_validate_error, Toast.LENGTH_SHORT).show();
                            }else if(data.getError() == -10004) {
                                Toast.makeText(getBaseContext(), R.string.uu_server_is_busy, Toast.LENGTH_SHORT).show();
                            }else {
                                // -10005 and any other code
                                Toast.makeText(getBaseContext(), R.string.uu_server_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, server, new UUMotifyPasswordRequest(username.getText().toString().trim(), oldpassword.getText().toString().trim(), newpassword.getText().toString().trim(), realm.getText().toString().trim()), getBaseContext());
                }
            }
        });
    }

    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop_with_menu);
        TextView title = (TextView)actionBar.getCustomView().findViewById(R.id.title);
        title.setText(R.string.action_motify_password);

        // show only the custom view
        actionBar.setDisplayOptions(16);
        // setDisplayOptions replaces every display flag, so the up arrow has to be enabled again
        // afterwards.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
