/*
 * Second login screen: collects username and password, logs in through UserManager, and on success
 * stores the session in shared preferences, saves the returned servers through ProfileManager and
 * opens MainActivity. Two text links open ForgetPasswordActivity and RegisterActivity instead. On
 * success it sets RESULT_OK before finishing, which AccessLoginStep1Activity uses to close itself
 * as well.
 */
package cn.jalterex.cloudconnect.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.LoginResponseBean;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.manager.ProfileManager;
import cn.jalterex.cloudconnect.tools.UUUtils;

public class AccessLoginStep2Activity extends BaseActivity {

	private TextView forgetPassword;
	private TextView noAccount;
	private EditText username;
	private EditText password;
	private CheckBox isAuto;
	private Button submit;
	private SharedPreferences sharedPreferences;

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_access_login_step2);

	}

	@Override
	public void initViewValue() {
		MainApplication application = (MainApplication) getApplication();
		sharedPreferences = application.getSharedPreferences();

	}

	@Override
	public void bindView() {
		this.username = (EditText) findViewById(R.id.username);
		this.password = (EditText) findViewById(R.id.password);
		this.submit = (Button) findViewById(R.id.login);
		this.isAuto = (CheckBox) findViewById(R.id.autoConnect);
		forgetPassword = (TextView) findViewById(R.id.forgetpassword);
		noAccount = (TextView) findViewById(R.id.noaccount);

	}

	@Override
	public void todo() {
		forgetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Plain startActivity with no request code, so this screen stays beneath and gets
				// no result back.
				Intent intent = new Intent(getBaseContext(),
						ForgetPasswordActivity.class);
				startActivity(intent);

			}
		});
		noAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(),
						RegisterActivity.class);
				startActivity(intent);

			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so whitespace-only input counts as empty; the username
				// is checked first, so with both empty only the username toast shows.
				String usernameStr = username.getText().toString().trim();
				String passwordStr = password.getText().toString().trim();

				if (UUUtils.isEmpty(usernameStr)) {
					Toast.makeText(getBaseContext(),
							R.string.self_please_input_username,
							Toast.LENGTH_SHORT).show();
				} else if (UUUtils.isEmpty(passwordStr)) {

					Toast.makeText(getBaseContext(),
							R.string.self_please_input_password,
							Toast.LENGTH_SHORT).show();
				} else {
					// Credentials go to UserManager before login is called; the loading indicator
					// shown here is hidden in both the success and error callbacks.
					showLoading();
					UserManager.getInstance().setUser(usernameStr, passwordStr);
					UserManager.getInstance().login(getBaseContext(),
							new UserServiceListener<LoginResponseBean>() {

								@Override
								public void success(
										LoginResponseBean object) {
									hideLoading();
									SharedPreferences.Editor editor = sharedPreferences
											.edit();
									// Stores the checkbox state as auto_connect, true or false, so
									// any earlier saved value is overwritten.
									if (isAuto.isChecked()) {
										editor.putBoolean(
												"auto_connect", true);
									} else {
										editor.putBoolean(
												"auto_connect",
												false);
									}
									editor.putString(
											"account_token",
											object.getAccess_token().getToken());
									editor.putString(
											"account_user_uniqueid",
											object.getUnique_id());
									// IS_GENERAL is set to false on each successful account login;
									// all four values go out in one commit before the profiles are
									// inserted and MainActivity starts.
									editor.putBoolean("IS_GENERAL",
											false);
									editor.commit();

									// The login reply's server list is passed with the
									// application's DAO session to ProfileManager.
									ProfileManager.getInstance().insertProfile(
											((MainApplication) getApplication())
													.getDaoSession(),
											object.getServer());

									Intent intent = new Intent(
											getBaseContext(),
											MainActivity.class);
									startActivity(intent);
									// setResult comes before finish so step 1 receives RESULT_OK
									// in onActivityResult and closes too, leaving MainActivity on
									// top.
									setResult(RESULT_OK);
									finish();
								}

								@Override
								public void error(LoginResponseBean object) {
									// Only the loading indicator is hidden; the entered
									// credentials stay in the fields so the user can try again.
									hideLoading();

								}
							});
				}
			}
		});
	}

	@Override
	public void setActionBar() {
		this.actionBar.setCustomView(R.layout.navtop_with_menu);
		TextView title = (TextView) this.actionBar.getCustomView()
				.findViewById(R.id.title);
		title.setText(R.string.action_login);
		// DISPLAY_SHOW_CUSTOM
		this.actionBar.setDisplayOptions(16);
		this.actionBar.setDisplayHomeAsUpEnabled(true);
	}

}
