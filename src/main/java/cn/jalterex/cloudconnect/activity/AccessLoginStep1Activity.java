/*
 * First login screen: shows an editable server address and, on the next action, saves it and opens
 * AccessLoginStep2Activity for a result. When step 2 returns RESULT_OK, this screen passes
 * RESULT_OK to its own caller and closes, so both steps leave the stack together.
 */
package cn.jalterex.cloudconnect.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalterex.cloudconnect.conment.Conment;
import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.tools.UUUtils;

public class AccessLoginStep1Activity extends BaseActivity {

	private EditText server;
	private SharedPreferences sharedPreferences;

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_access_login_step1);

	}

	@Override
	public void initViewValue() {
		// findViewById below only finds the field once setLayout has set the content view. A saved
		// account_base preference wins; with nothing stored yet, getString returns the properties
		// value, so the field shows that default until the user saves another address.
		MainApplication application = (MainApplication) getApplication();
		sharedPreferences = application.getSharedPreferences();
		this.server = (EditText) findViewById(R.id.server);
		String account = UUUtils.getProperties(this).getProperty(
				"account_base");
		String address = sharedPreferences.getString("account_base",
				account);
		this.server.setText(address);

	}

	@Override
	public void setActionBar() {
		this.actionBar.setCustomView(R.layout.navtop);
		TextView title = (TextView) this.actionBar.getCustomView()
				.findViewById(R.id.title);
		title.setText(R.string.action_server);
		// DISPLAY_SHOW_CUSTOM
		this.actionBar.setDisplayOptions(16);
		this.actionBar.setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login_step1_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.action_next:
			// Trimming first means an entry of only spaces counts as empty and shows the toast
			// instead of being saved.
			String serverStr = server.getText().toString().trim();
			if (UUUtils.isEmpty(serverStr)) {
				Toast.makeText(this, R.string.self_please_input_server,
						Toast.LENGTH_SHORT).show();
			} else {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Written with commit before step 2 starts, so the new address stays stored even
				// if the user backs out of step 2.
				editor.putString("account_base", serverStr);
				editor.commit();
				Intent intent = new Intent(this,
						AccessLoginStep2Activity.class);
				// The request code must match the check in onActivityResult.
				startActivityForResult(intent, Conment.LOGIN_STEP1_TO_STEP2);
			}
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, such as backing out of step 2, leaves this screen open so the address
		// can be changed.
		if (requestCode == Conment.LOGIN_STEP1_TO_STEP2 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
