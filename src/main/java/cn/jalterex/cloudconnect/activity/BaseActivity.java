package cn.jalterex.cloudconnect.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.jalterex.cloudconnect.application.AppManager;

import com.kaopiz.kprogresshud.KProgressHUD;

public class BaseActivity extends AppCompatActivity {
    private KProgressHUD loading;

    public ActionBar actionBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached before any hook runs, so each subclass's setActionBar override can configure it
        // directly.
        actionBar = getSupportActionBar();
        AppManager.addActivity(this);
        setStatusBar();
        setActionBar();
        // setLayout must precede setFitsSystemWindows, which reads the first child that
        // setContentView puts into the content frame.
        setLayout();
        setFitsSystemWindows();
        bindView();
        initViewValue();
        todo();
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
        AppManager.finishActivity(this);
    }

    /**
     *  设置状态栏
     */
    private void setStatusBar(){
        Window window=getWindow();
        // Translucent status must be cleared and system-bar background drawing enabled for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(Color.parseColor("#1ebef0"));
        }

        if (Build.VERSION.SDK_INT >= 21){
            // Zero elevation removes the action bar shadow on API 21 and above.
            getSupportActionBar().setElevation(0);
        }
    }

    /**
     * Marks the subclass layout's root so its content is padded clear of the system bars; does
     * nothing when no layout was set.
     */
    private void setFitsSystemWindows(){
        ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, true);
        }
    }

    public void todo() {

    }

    public void bindView() {

    }

    public void initViewValue() {

    }

    public void setLayout(){

    }

    public void setActionBar(){

    }

    /**
     * One HUD per activity is reused, and its style is reapplied on every call.
     */
    public void showLoading(){
        if(loading == null){
            loading = KProgressHUD.create(this);
        }

        loading.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        // Skipped while the activity is finishing, so no dialog is shown for a closing window.
        if(!isFinishing()) {//TODO 判断是否有出错
            loading.show();
        }
    }

    /**
     * Safe to call when showLoading never ran; onDestroy relies on this.
     */
    public void hideLoading(){
        if(loading != null){
            loading.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation rebuilds the parent stack in a new task when the parent belongs
                // elsewhere; otherwise it clears back to the existing parent instance.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                } else {
                    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NavUtils.navigateUpTo(this, upIntent);
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
