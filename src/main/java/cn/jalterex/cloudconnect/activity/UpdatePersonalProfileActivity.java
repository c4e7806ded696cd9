/*
 * Edits one profile text passed in through the intent, and when the user leaves by the back key or
 * the up arrow it returns the trimmed text together with the caller's position. If the text is
 * blank, no result is set, so the caller receives Android's default canceled result.
 */
package cn.jalterex.cloudconnect.activity;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;

public class UpdatePersonalProfileActivity extends BaseActivity {

    private TextView title;
    private TextView content;
    private String contentsStr;
    /**
     * Echoed back unchanged to the caller so it knows which entry was edited, or -1 when the
     * intent carried no position.
     */
    private int position;
    private int titlename;

    @Override
    public void setLayout() {
        Intent intent = getIntent();
        contentsStr = intent.getStringExtra("USER_PROFILE_CONTENT");
        // A string resource id for the title, falling back to the generic change-content string
        // when the extra is absent.
        titlename = intent.getIntExtra("USER_PROFILE_TITLE",R.string.user_change_content);
        title.setText(titlename);
        position = intent.getIntExtra("USER_PROFILE_POSITION", -1);
        setContentView(R.layout.activity_update_personal_profile);
    }

    @Override
    public void bindView() {
        content = (TextView) findViewById(R.id.content);
    }

    @Override
    public void initViewValue() {
        if(contentsStr != null) {
            content.setText(contentsStr);
        }
    }

    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop_with_menu);
        title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        title.setText(R.string.user_change_content);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Trimming first means text made only of spaces counts as empty and returns no result.
        if(! content.getText().toString().trim().isEmpty()) {
            Intent intent = new Intent();
            // Sends the trimmed text, not the raw field content.
            intent.putExtra("USER_PROFILE_CONTENT", content.getText().toString().trim());
            intent.putExtra("USER_PROFILE_POSITION", position);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        // The up arrow goes through onBackPressed so it delivers the same result as the back key.
        if(android.R.id.home == item.getItemId()){
            onBackPressed();
        }else{
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }
}
