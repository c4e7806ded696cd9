/*
 * Lets the user pick or type a VPN server address, checks that it answers, and then moves on to
 * the credentials step. Saved servers are read from the local database into data, which fills a
 * drop-down popup anchored on the server field; picking an entry copies its name into the field.
 * The next menu action runs CheckServerTask. On success it stores the address if it is new and
 * starts LoginStep2Activity for a result. When that step returns RESULT_OK, this activity passes
 * RESULT_OK up and finishes as well.
 */
package cn.jalterex.cloudconnect.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jalterex.cloudconnect.conment.Conment;
import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.bean.ListPopWindowItemEntity;
import cn.jalterex.cloudconnect.database.entity.DaoSession;
import cn.jalterex.cloudconnect.database.entity.VPNServerRecord;
import cn.jalterex.cloudconnect.inteface.HttpInteface;
import cn.jalterex.cloudconnect.inteface.ListPopWindowInteface;
import cn.jalterex.cloudconnect.tasks.CheckServerTask;
import cn.jalterex.cloudconnect.tools.RoatAnimUtils;
import cn.jalterex.cloudconnect.tools.UUUtils;
import cn.jalterex.cloudconnect.widgets.ListPopWindow;

import java.util.ArrayList;
import java.util.List;

public class LoginStep1Activity extends BaseActivity {
    private EditText server;
    private ImageButton show;

    /**
     * Rotation angles for the show arrow: it turns from degreeFrom to degreeTo when the popup
     * opens, and back again when the second popup callback fires.
     */
    private int degreeFrom = 0;
    private int degreeTo = 180;
    /**
     * True while the arrow is rotated, so a second click does not rotate it again before the popup
     * callback resets it.
     */
    private boolean popisshow = false;
    /**
     * Popup items, one per saved server record; filled in initViewValue and not rebuilt
     * afterwards.
     */
    private List<ListPopWindowItemEntity> data;
    private ListPopWindow window;
    DaoSession session;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_login_step1);
    }

    @Override
    public void bindView() {
        super.bindView();

        this.server = (EditText) findViewById(R.id.server);
        this.show = (ImageButton) findViewById(R.id.show);
    }

    @Override
    public void initViewValue() {
        super.initViewValue();

        MainApplication application = (MainApplication)getApplication();
        this.session = application.getDaoSession();
        // loadAll returns every stored record; with none stored, the list stays empty and the
        // popup has no entries.
        List<VPNServerRecord> records = this.session.getVPNServerRecordDao().loadAll();
        data = new ArrayList<ListPopWindowItemEntity>();
        for(VPNServerRecord item: records){
            data.add(new ListPopWindowItemEntity(item.getServer()));
        }
    }

    @Override
    public void todo() {
        this.show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(!popisshow){
                   RoatAnimUtils.startAnimationIn(show, degreeFrom, degreeTo);
                   popisshow = true;
               }

                // A fresh popup is built on every click from the current data list and anchored on
                // the server field.
                window = new ListPopWindow(getBaseContext(), server, data, new ListPopWindowInteface<ListPopWindowItemEntity>() {
                    @Override
                    public void onClick(ListPopWindowItemEntity result) {
                        server.setText(result.getName());
                    }
                }, new ListPopWindowInteface() {
                    @Override
                    public void onClick(Object result) {
                        // Turns the arrow from degreeTo back to degreeFrom and clears the flag, so
                        // the next click rotates it again.
                        RoatAnimUtils.startAnimationIn(show, degreeTo, degreeFrom);
                        popisshow = false;
                    }
                });

                window.show();
            }
        });
    }

    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop_with_menu);
        TextView title = (TextView)actionBar.getCustomView().findViewById(R.id.title);
        title.setText(R.string.action_server);

        // show only the custom view
        actionBar.setDisplayOptions(16);
        // setDisplayOptions replaces all display flags, so the up arrow has to be switched back on
        // after it.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_step1_actionbar,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_next:
                // An empty field only shows a toast; nothing is checked or stored.
                if(UUUtils.isEmpty(server.getText().toString())){
                    UUUtils.showToast(getBaseContext(), R.string.server_is_empty);
                }else {
                    showLoading();
                    // Trimmed address, kept final so the callbacks can read it; it is both the
                    // lookup key for the record and the extra handed to step 2.
                    final String serverstr = server.getText().toString().trim();
                    new CheckServerTask(new HttpInteface<Boolean>(){

                        @Override
                        public void success(Boolean success) {
                            // load looks the record up by the address as its key, so an address
                            // that is already saved is not inserted twice.
                            if(session.getVPNServerRecordDao().load(serverstr) == null){
                                VPNServerRecord record = new VPNServerRecord(serverstr);
                                session.getVPNServerRecordDao().insert(record);
                            }

                            hideLoading();
                            Intent intent = new Intent(getBaseContext(), LoginStep2Activity.class);
                            intent.putExtra("server", serverstr);
                            // The request code is the one onActivityResult matches.
                            startActivityForResult(intent, Conment.LOGIN_STEP1_TO_STEP2);
                        }

                        @Override
                        public void error(Boolean error) {
                            // An unreachable server shows a toast and hides the spinner, and the
                            // user stays on this screen.
                            UUUtils.showToast(getBaseContext(), R.string.server_is_not_alive);
                            hideLoading();
                        }
                    }).execute(serverstr);
                }
                break;
            default:
                return  super.onOptionsItemSelected(item);
        }
        return  true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a step 2 that ends without RESULT_OK, leaves this screen
        // open.
        if(requestCode == Conment.LOGIN_STEP1_TO_STEP2){
            if(resultCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
