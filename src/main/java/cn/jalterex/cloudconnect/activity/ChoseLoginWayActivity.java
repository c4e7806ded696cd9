/*
 * Login-method chooser with two buttons, each launching a different first login step under the
 * same request code. When either step returns RESULT_OK, this screen finishes so it drops out of
 * the back stack; other results leave it open.
 */
package cn.jalterex.cloudconnect.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalterex.cloudconnect.conment.Conment;
import cn.jalterex.cloudconnect.R;

public class ChoseLoginWayActivity extends BaseActivity {
    private Button general;
    private Button access;

    @Override
    public void setLayout() {
        super.setLayout();
        setContentView(R.layout.activity_chose_login_way);
    }

    @Override
    public void bindView() {
        super.bindView();
        general = (Button) findViewById(R.id.general);
        access = (Button) findViewById(R.id.access);
    }

    @Override
    public void todo() {
        super.todo();
        general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goToStepOne = new Intent(getBaseContext(),LoginStep1Activity.class);
                // Started for a result so that onActivityResult can close this chooser once the
                // step succeeds.
                startActivityForResult(goToStepOne, Conment.LOGIN_TO_STEP1);
            }
        });

        access.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goToStepOne = new Intent(getBaseContext(),AccessLoginStep1Activity.class);
                // Shares LOGIN_TO_STEP1 with the other button, so success on either path is
                // handled by the same check.
                startActivityForResult(goToStepOne, Conment.LOGIN_TO_STEP1);
            }
        });
    }

    @Override
    public void setActionBar() {
        super.setActionBar();
        actionBar.setCustomView(R.layout.navtop);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        title.setText(R.string.action_chose_login_way);
        // Shows only the custom title view, hiding the default title and home icon.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unmatched result keeps the chooser open so the user can pick again.
        if(requestCode == Conment.LOGIN_TO_STEP1 && resultCode == Activity.RESULT_OK){
            finish();
        }
    }
}
