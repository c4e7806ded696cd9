/*
 * Shows and edits the signed-in user's profile: avatar, name, job, level, sex, address, and lists
 * of emails and phone numbers. A saved boolean preference picks one of two backends,
 * ContactsManager with a User bean or UserManager with profile beans, and every load, edit, save
 * and upload follows that choice. Field edits run in separate activities and come back through
 * onActivityResult. Each one updates the view at once and is also recorded in one of two pending
 * request objects. The save menu action sends that request, and on success copies its non-null
 * fields into the cached user. Avatar changes go through CropHelper, then a file upload, then a
 * profile update holding only the new avatar URL.
 */
package cn.jalterex.cloudconnect.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalterex.cloudconnect.conment.Conment;
import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.ErrorMsgUtil;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.GetProfileResponseBean;
import cn.jalterex.cloudconnect.account.bean.UpProfileRequestBean;
import cn.jalterex.cloudconnect.account.bean.UpdateResponseBean;
import cn.jalterex.cloudconnect.account.bean.UploadFileResponse;
import cn.jalterex.cloudconnect.adapter.ProfileListAdapter;
import cn.jalterex.cloudconnect.adapter.UserInfoAdapter;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.bean.EventBusAction;
import cn.jalterex.cloudconnect.capture.CropHandler;
import cn.jalterex.cloudconnect.capture.CropHelper;
import cn.jalterex.cloudconnect.capture.CropParams;
import cn.jalterex.cloudconnect.contacts.ContactsManager;
import cn.jalterex.cloudconnect.contacts.ContactsUserResponse;
import cn.jalterex.cloudconnect.contacts.bean.User;
import cn.jalterex.cloudconnect.database.entity.DaoSession;
import cn.jalterex.cloudconnect.inteface.HttpInteface;
import cn.jalterex.cloudconnect.manager.ProfileManager;
import cn.jalterex.cloudconnect.tools.UUUtils;
import cn.jalterex.cloudconnect.widgets.actionsheet.ActionSheetListener;
import cn.jalterex.cloudconnect.widgets.actionsheet.ActionSheetWidget;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwapRecyclerView;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuView;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.DividerItemDecoration;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.SwipeMenu;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXSDKConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements CropHandler so that CropHelper can start the camera, gallery and crop intents through
 * handleIntent, read the shared crop settings through getCropParams, and report the finished image
 * back.
 */
public class MyProfileActivity extends BaseActivity implements CropHandler {
    private FrameLayout avatarcontainer;

    private SimpleDraweeView avatar;

    private LinearLayout name;

    private TextView name_text;

    private LinearLayout job;

    private TextView job_text;

    private LinearLayout positional;

    private TextView positional_text;

    private LinearLayout sex;

    private TextView sex_text;

    private LinearLayout addr;

    private TextView addr_text;

    private TextView email_add;

    private TextView phone_add;

    private SwapRecyclerView emaillist;

    private SwapRecyclerView tellist;

    private UserInfoAdapter emailAdapter;

    private UserInfoAdapter telAdapter;

    /**
     * Backing list for the email rows. Load, add, replace and delete all change this list in
     * place, and the edit paths hand this same list to the pending request's setEmail.
     */
    private List<String> emailData = new ArrayList<>();
    private List<String> telData = new ArrayList<>();

    /**
     * Crop settings shared with CropHelper. Each avatar tap refreshes them, then turns on enable
     * and compress before building the camera or gallery intent.
     */
    private CropParams mCropParams;

    /**
     * Pending edits for the general backend. Fields that were never edited stay null, and save
     * copies only non-null fields back into the cached user, so null means "unchanged".
     */
    private User generalRequest;

    /**
     * Pending edits for the other backend. It follows the same null-means-unchanged rule, and save
     * copies its fields into UserManager.user.
     */
    private UpProfileRequestBean noGeneralRequest;

    /**
     * Read once in initViewValue from the IS_GENERAL preference, which defaults to true. Every
     * later branch between the two backends reads this field.
     */
    private boolean isGeneral;

    /**
     * Sex code of the profile shown, which the sex editor starts on; 2 when the edit result carries
     * no value. It is sent as a string, e.g. 2 becomes "2".
     */
    private int sextype = 2;

    private MainApplication application;

    private SharedPreferences sharedPreferences;

    private DaoSession session;

    /**
     * Turned on by the first edit result that returns with data.
     */
    private boolean isChange = false;

    @Override
    public void setLayout() {
        // Application-wide state is fetched here, before any view exists, because bindView and
        // initViewValue rely on the preferences and the database session.
        application = (MainApplication) getApplication();
        sharedPreferences = application.getSharedPreferences();
        session = application.getDaoSession();

        // The request objects start empty, so a save with no edits sends only what save itself
        // adds.
        mCropParams = new CropParams(this);
        generalRequest = new User();
        noGeneralRequest = new UpProfileRequestBean();
        // The theme must be applied before setContentView inflates the layout, or the inflated
        // views would not use it.
        setTheme(R.style.ActionSheetStyleiOS7);
        setContentView(R.layout.activity_my_profile);
    }

    @Override
    public void bindView() {
        avatarcontainer = (FrameLayout) findViewById(R.id.avatarcontainer);
        avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        name = (LinearLayout) findViewById(R.id.name);
        name_text = (TextView) findViewById(R.id.name_txt);
        job = (LinearLayout) findViewById(R.id.job);
        job_text = (TextView) findViewById(R.id.job_txt);
        positional = (LinearLayout) findViewById(R.id.positional);
        positional_text = (TextView) findViewById(R.id.positional_txt);
        sex = (LinearLayout) findViewById(R.id.sex);
        sex_text = (TextView) findViewById(R.id.sex_txt);
        addr = (LinearLayout) findViewById(R.id.addr);
        addr_text = (TextView) findViewById(R.id.addr_txt);
        email_add = (TextView) findViewById(R.id.email_add);
        phone_add = (TextView) findViewById(R.id.phone_add);
        emaillist = (SwapRecyclerView) findViewById(R.id.email_list);
        tellist = (SwapRecyclerView) findViewById(R.id.tel_list);
    }

    @Override
    public void initViewValue() {
        // Turns off nested scrolling for both lists, so neither RecyclerView scrolls on its own
        // inside the nested scroll chain.
        emaillist.setNestedScrollingEnabled(false);
        tellist.setNestedScrollingEnabled(false);
        // Fresh lists are created before the adapters, so each adapter is built over the same list
        // objects that later edits change.
        emailData = new ArrayList<>();
        telData = new ArrayList<>();

        emailAdapter = new UserInfoAdapter(this, emailData,true);
        telAdapter = new UserInfoAdapter(this, telData);

        emaillist.setLayoutManager(new LinearLayoutManager(this));
        emaillist.setNestedScrollingEnabled(false);
        emaillist.setAdapter(emailAdapter);
        emaillist.setPullRefreshEnabled(false);
        emaillist.addItemDecoration(new DividerItemDecoration(this, 1));
        emailAdapter.setOnMenuItemClickListener(emailMOnSwipeItemClickListener);

        tellist.setLayoutManager(new LinearLayoutManager(this));
        tellist.setPullRefreshEnabled(false);
        tellist.setAdapter(telAdapter);
        tellist.addItemDecoration(new DividerItemDecoration(this, 1));
        telAdapter.setOnMenuItemClickListener(telMOnSwipeItemClickListener);

        // The preference defaults to true, so the contacts backend is used when the flag was never
        // written.
        isGeneral = sharedPreferences.getBoolean("IS_GENERAL", true);
        if(isGeneral){
            getDataFromGeneral();
        }else{
            getDataFromNoGeneral();
        }
    }

    /**
     * Fetches the user from the contacts service, keyed by the VPN profile read through the
     * database session. On success the first result becomes ContactsManager's current user, and
     * the views are filled only when that user and its guid are non-null. An error only hides the
     * loading indicator, so the screen stays empty.
     */
    private void getDataFromGeneral(){
        showLoading();
        ContactsManager.getInstance().getUserInfoByVpnProfile(this, ProfileManager.getInstance().getUserVpnProfile(session), new HttpInteface<ContactsUserResponse>() {
            @Override
            public void success(ContactsUserResponse success) {
                hideLoading();
                ContactsManager.getInstance().setUser(success.getDatas().getResults().get(0));

                if(ContactsManager.getInstance().getUser() != null && ContactsManager.getInstance().getUser().getGuid() != null){
                    setTextWithUser(success.getDatas().getResults().get(0));
                }
            }

            @Override
            public void error(ContactsUserResponse error) {
                hideLoading();
            }
        });
    }

    /**
     * Uses the cached UserManager.user directly when one exists, with no network call. Otherwise
     * it fetches the profile for UserManager.cur_uniqueid and shows the loading indicator only for
     * that request.
     */
    private void getDataFromNoGeneral() {
        if(UserManager.user != null){
            setTextWithProfile(UserManager.user);
        }else {
            showLoading();
            UserManager.getInstance().getUserProfile(this, new UserServiceListener<GetProfileResponseBean>() {
                @Override
                public void success(GetProfileResponseBean object) {
                    hideLoading();
                    setTextWithProfile(object.getProfile());
                }

                @Override
                public void error(GetProfileResponseBean object) {
                    hideLoading();
                }
            }, UserManager.cur_uniqueid);

        }
    }

    /**
     * Fills the views from the non-general profile. The email and phone entries are appended to
     * the existing lists rather than replacing them, and each adapter is then told to redraw.
     */
    private void setTextWithProfile(GetProfileResponseBean.Profile user){
        avatar.setImageURI(user.getAvatar());
        name_text.setText(user.getFull_name());
        job_text.setText(user.getJob_title());
        positional_text.setText(user.getPersonal_level());
        addr_text.setText(user.getAddress());
        sex_text.setText(UUUtils.parseSex(this,user.getSex()));
        // Maps the string sex code to the int the sex editor expects. "0" gives 0, "1" gives 1,
        // and any other value, null included, gives 2.
        sextype = "0".equals(user.getSex()) ? 0 : "1".equals(user.getSex()) ? 1 : 2;
        emailData.addAll(user.getEmail());
        emailAdapter.notifyDataSetChanged();
        telData.addAll(user.getPhone_number());
        telAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the views from a contacts User, which uses different field names: username is shown as
     * the name, technical as the job, and addr as the address. Lists are appended as in
     * setTextWithProfile.
     */
    private void setTextWithUser(User user){
        avatar.setImageURI(user.getAvatar());
        name_text.setText(user.getUsername());
        job_text.setText(user.getTechnical());
        positional_text.setText(user.getPersonalLevel());
        addr_text.setText(user.getAddr());
        sex_text.setText(UUUtils.parseSex(this,user.getSex()));
        sextype = "0".equals(user.getSex()) ? 0 : "1".equals(user.getSex()) ? 1 : 2;
        emailData.addAll(user.getEmail());
        emailAdapter.notifyDataSetChanged();
        telData.addAll(user.getTelephone());
        telAdapter.notifyDataSetChanged();
    }

    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop);
        TextView title = ((TextView) actionBar.getCustomView().findViewById(R.id.title));
        title.setText(R.string.action_personal_profile);
        // 16 = show custom view
        actionBar.setDisplayOptions(16);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void todo() {
        // Opens an action sheet to change the avatar. The chosen image comes back through
        // onActivityResult, passes to CropHelper, and ends in onCompressed.
        avatarcontainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshed on every tap, before either intent is built from these params.
                mCropParams.refreshUri();
                ActionSheetWidget.createBuilder(getBaseContext(), getSupportFragmentManager())
                        .setTitle(R.string.user_change_head)
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheetWidget actionSheet, boolean isCancel) {
                                // NOOP
                            }

                            @Override
                            public void onOtherButtonClick(ActionSheetWidget actionSheet, int index) {
                                // Index 0 is the first title in setOtherButtonTitles, the camera.
                                // Any other index, the gallery, takes the else branch.
                                if (index == 0) {
                                    // Only the camera path checks a permission. Without CAMERA the
                                    // user gets a toast and no intent is started.
                                    if(UUUtils.checkPermession("android.permission.CAMERA", getBaseContext())) {
                                        mCropParams.enable = true;
                                        mCropParams.compress = true;
                                        Intent intent = CropHelper.buildCameraIntent(mCropParams);
                                        // Request codes 128 (camera) and 127 (gallery) must match
                                        // the codes onActivityResult sends to CropHelper.
                                        startActivityForResult(intent, 128);
                                    }else{
                                        Toast.makeText(getBaseContext(),R.string.self_no_camera_permession,Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    mCropParams.enable = true;
                                    mCropParams.compress = true;
                                    Intent intent = CropHelper.buildGalleryIntent(mCropParams);
                                    startActivityForResult(intent, 127);
                                }
                            }
                        })
                        .setOtherButtonTitles(new int[]{R.string.select_camera, R.string.select_photo})
                        .setCancelButtonTitle(R.string.self_cancle)
                        .show();
            }
        });

        // Adding an entry sends no USER_PROFILE_CONTENT, so the editor opens empty. The returned
        // text is appended in the ADD_EMAIL case.
        email_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),UpdatePersonalProfileActivity.class);
                intent.putExtra("USER_PROFILE_TITLE",R.string.user_email);
                MyProfileActivity.this.startActivityForResult(intent, Conment.ADD_EMAIL);
            }
        });

        phone_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),UpdatePersonalProfileActivity.class);
                intent.putExtra("USER_PROFILE_TITLE",R.string.user_pohne);
                MyProfileActivity.this.startActivityForResult(intent, Conment.ADD_PHONE);
            }
        });

        // Single-field editors get the text shown now as their start value plus a title resource
        // id. The request code picks which field the result updates.
        job.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),UpdatePersonalProfileActivity.class);
                intent.putExtra("USER_PROFILE_CONTENT",job_text.getText().toString());
                intent.putExtra("USER_PROFILE_TITLE",R.string.user_job);
                MyProfileActivity.this.startActivityForResult(intent, Conment.CHANGE_JOB);
            }
        });

        positional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),UpdatePersonalProfileActivity.class);
                intent.putExtra("USER_PROFILE_CONTENT",positional_text.getText().toString());
                intent.putExtra("USER_PROFILE_TITLE",R.string.user_professor);
                MyProfileActivity.this.startActivityForResult(intent, Conment.CHANGE_POSITION);
            }
        });

        sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sex editor gets the int code in sextype, not the displayed text, and returns
                // an int under the same key.
                Intent intent = new Intent(getBaseContext(),SexChangeActivity.class);
                intent.putExtra("USER_PROFILE_CONTENT",sextype);
                intent.putExtra("USER_PROFILE_TITLE",R.string.user_sex);
                MyProfileActivity.this.startActivityForResult(intent, Conment.CHANGE_SEX);
            }
        });

        addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),UpdatePersonalProfileActivity.class);
                intent.putExtra("USER_PROFILE_CONTENT",addr_text.getText().toString());
                intent.putExtra("USER_PROFILE_TITLE",R.string.user_address);
                MyProfileActivity.this.startActivityForResult(intent, Conment.CHANGE_ADDR);
            }
        });

        // A phone row tap also passes its position. The editor sends it back, and CHANGE_PHONE
        // uses it to replace the right entry in telData.
        telAdapter.setOnItemClickListener(new ProfileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                Log.e("position",""+position);
                Intent intent = new Intent(getBaseContext(),UpdatePersonalProfileActivity.class);
                intent.putExtra("USER_PROFILE_CONTENT",telData.get(position));
                intent.putExtra("USER_PROFILE_TITLE",R.string.user_pohne);
                intent.putExtra("USER_PROFILE_POSITION",position);
                MyProfileActivity.this.startActivityForResult(intent, Conment.CHANGE_PHONE);

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                return false;
            }
        });

        emailAdapter.setOnItemClickListener(new ProfileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                Intent intent = new Intent(getBaseContext(),UpdatePersonalProfileActivity.class);
                intent.putExtra("USER_PROFILE_CONTENT",emailData.get(position));
                intent.putExtra("USER_PROFILE_TITLE",R.string.user_email);
                intent.putExtra("USER_PROFILE_POSITION",position);
                MyProfileActivity.this.startActivityForResult(intent, Conment.CHANGE_EMAIL);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                return false;
            }
        });
    }

    /**
     * Delete action for an email row. The menu position is one ahead of the data index, so pos 2
     * removes emailData[1]. The adapter and the backing list are both given the adjusted one (the
     * list adds the refresh header's row).
     */
    private SwipeMenuView.OnMenuItemClickListener emailMOnSwipeItemClickListener = new SwipeMenuView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int pos, SwipeMenu menu, int index) {
            int adjposition = pos - 1;
            if (index == 0) {
                if(emailData.size() > 1){
                    emaillist.smoothCloseMenu(pos);
                    emailAdapter.remove(adjposition);
                    emailData.remove(adjposition);
                    if(isGeneral){
                        generalRequest.setEmail(emailData);
                    }else{
                        noGeneralRequest.setEmail(emailData);
                    }
                }else{
                    UUUtils.showToast(getBaseContext(),R.string.profile_delete_error);
                }
            }
        }
    };

    /**
     * Delete action for a phone row. Like the email listener, it maps the menu position pos to
     * data index pos - 1, so pos 1 removes telData[0].
     */
    private SwipeMenuView.OnMenuItemClickListener telMOnSwipeItemClickListener = new SwipeMenuView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int pos, SwipeMenu menu, int index) {
            int adjposition = pos - 1;
            if (index == 0) {
                // At least one phone number must remain. With one entry left, the delete is
                // refused with a toast and the pending request is left as it was.
                if(telData.size() > 1){
                    tellist.smoothCloseMenu(pos);
                    telAdapter.remove(adjposition);
                    telData.remove(adjposition);
                    if(isGeneral){
                        generalRequest.setTelephone(telData);
                    }else{
                        noGeneralRequest.setPhone_number(telData);
                    }
                }else{
                    UUUtils.showToast(getBaseContext(),R.string.profile_delete_error);
                }
            }
        }
    };

    /**
     * Not handled. The avatar upload starts only from the compressed result.
     */
    @Override
    public void onPhotoCropped(Uri uri) {

    }

    @Override
    public void onCompressed(Uri uri) {
        Log.e("MyProfile","Crop Uri in path: "+uri.getPath());
        showLoading();
        if(isGeneral){
            uploadFileWithGeneral(uri);
        } else{
            uploadFileWithNoGeneral(uri);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String message) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 127/128/129 are the gallery, camera and crop requests
        if (requestCode == 129 || requestCode == 128
                || requestCode == 127) {
            CropHelper.handleResult(this, requestCode, resultCode, data);
        } else {
            // For editor results, a missing data Intent skips everything, so neither the view nor
            // the pending request changes.
            if(data != null) {
                if(!isChange){
                    isChange = true;
                }
                switch (requestCode) {

                    // The job title, the personal level, the sex code and the address; then an
                    // email or phone appended, or one replaced by position.
                    case Conment.CHANGE_JOB:
                        if(isGeneral){
                            generalRequest.setTechnical(data.getStringExtra("USER_PROFILE_CONTENT"));
                        }else{
                            noGeneralRequest.setJob_title(data.getStringExtra("USER_PROFILE_CONTENT"));
                        }
                        job_text.setText(data.getStringExtra("USER_PROFILE_CONTENT"));
                        break;
                    case Conment.CHANGE_POSITION:
                        if(isGeneral){
                            generalRequest.setPersonalLevel(data.getStringExtra("USER_PROFILE_CONTENT"));
                        }else{
                            noGeneralRequest.setPersonal_level(data.getStringExtra("USER_PROFILE_CONTENT"));
                        }
                        positional_text.setText(data.getStringExtra("USER_PROFILE_CONTENT"));
                        break;
                    case Conment.CHANGE_SEX:
                        // If the editor returned no sex code, this falls back to 2, the same code
                        // used for an unknown value when loading.
                        sextype = data.getIntExtra("USER_PROFILE_CONTENT", 2);
                        // The int is turned into a string for display and for the request, e.g. 1
                        // becomes "1", matching the string form the profile was loaded from.
                        sex_text.setText(UUUtils.parseSex(getBaseContext(),sextype + ""));
                        if(isGeneral){
                            generalRequest.setSex(sextype + "");
                        }else{
                            noGeneralRequest.setSex(sextype + "");
                        }
                        break;
                    case Conment.CHANGE_ADDR:
                        addr_text.setText(data.getStringExtra("USER_PROFILE_CONTENT"));
                        if(isGeneral){
                            generalRequest.setAddr(data.getStringExtra("USER_PROFILE_CONTENT"));
                        }else{
                            noGeneralRequest.setAddress(data.getStringExtra("USER_PROFILE_CONTENT"));
                        }
                        break;
                    case Conment.ADD_EMAIL:
                        // The new entry is appended to the shared list first, so the request and
                        // the adapter both see it before the redraw.
                        emailData.add(data.getStringExtra("USER_PROFILE_CONTENT"));
                        if(isGeneral){
                            generalRequest.setEmail(emailData);
                        }else{
                            noGeneralRequest.setEmail(emailData);
                        }
                        emailAdapter.notifyDataSetChanged();
                        break;
                    case Conment.ADD_PHONE:
                        telData.add(data.getStringExtra("USER_PROFILE_CONTENT"));
                        if(isGeneral){
                            generalRequest.setTelephone(telData);
                        }else{
                            noGeneralRequest.setPhone_number(telData);
                        }
                        telAdapter.notifyDataSetChanged();
                        break;
                    case Conment.CHANGE_PHONE:
                        // A missing position gives -1, and the result is then ignored rather than
                        // written to a wrong row.
                        int phonePosition = data.getIntExtra("USER_PROFILE_POSITION", -1);
                        if (phonePosition != -1) {
                            telData.set(phonePosition,data.getStringExtra("USER_PROFILE_CONTENT"));
                            if(isGeneral){
                                generalRequest.setTelephone(telData);
                            }else{
                                noGeneralRequest.setPhone_number(telData);
                            }
                            telAdapter.notifyDataSetChanged();
                        }
                        break;
                    case Conment.CHANGE_EMAIL:
                        int emailPosition = data.getIntExtra("USER_PROFILE_POSITION",-1);
                        if (emailPosition != -1) {
                            // Replaces the entry in place, at the index the row click sent to the
                            // editor and the editor sent back.
                            emailData.set(emailPosition, data.getStringExtra("USER_PROFILE_CONTENT"));
                            if(isGeneral){
                                generalRequest.setEmail(emailData);
                            }else{
                                noGeneralRequest.setEmail(emailData);
                            }
                            emailAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the save action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.profile_update_actionbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsume = false;
        if(R.id.action_save == item.getItemId()){
            showLoading();
            if(isGeneral){
                // The uid comes from the current contacts user loaded at start, so save expects
                // that user to exist.
                generalRequest.setUid(ContactsManager.getInstance().getUser().getUid());
                ContactsManager.getInstance().updateUserProfile(this, generalRequest, new HttpInteface<ContactsUserResponse>() {
                    @Override
                    public void success(ContactsUserResponse success) {
                        hideLoading();
                        // On success, only the fields edited in this screen, the non-null ones,
                        // overwrite the cached user, keeping its other values. For example, after
                        // only a job edit, only technical is copied.
                        if(generalRequest.getTelephone() != null)
                            ContactsManager.getInstance().getUser().setTelephone(generalRequest.getTelephone());
                        if(generalRequest.getEmail() != null)
                            ContactsManager.getInstance().getUser().setEmail(generalRequest.getEmail());
                        if(generalRequest.getAddr() != null)
                            ContactsManager.getInstance().getUser().setAddr(generalRequest.getAddr());
                        if(generalRequest.getTechnical() != null)
                            ContactsManager.getInstance().getUser().setTechnical(generalRequest.getTechnical());
                        if(generalRequest.getPersonalLevel() != null)
                            ContactsManager.getInstance().getUser().setPersonalLevel(generalRequest.getPersonalLevel());
                        if(generalRequest.getSex() != null)
                            ContactsManager.getInstance().getUser().setSex(generalRequest.getSex());

                        UUUtils.showToast(getBaseContext(),R.string.self_save_success);
                    }

                    @Override
                    public void error(ContactsUserResponse error) {
                        hideLoading();
                    }
                });
            }else {
                // Same pattern for the other backend. Here the error path also shows the server's
                // error message through ErrorMsgUtil before hiding the loading indicator.
                UserManager.getInstance().updateUserProfile(this, new UserServiceListener<UpdateResponseBean>() {
                    @Override
                    public void success(UpdateResponseBean object) {
                        if(noGeneralRequest.getPhone_number() != null)
                            UserManager.user.setPhone_number(noGeneralRequest.getPhone_number());
                        if(noGeneralRequest.getEmail() != null)
                            UserManager.user.setEmail(noGeneralRequest.getEmail());
                        if(noGeneralRequest.getAddress() != null)
                            UserManager.user.setAddress(noGeneralRequest.getAddress());
                        if(noGeneralRequest.getJob_title() != null)
                            UserManager.user.setJob_title(noGeneralRequest.getJob_title());
                        if(noGeneralRequest.getPersonal_level() != null)
                            UserManager.user.setPersonal_level(noGeneralRequest.getPersonal_level());
                        if(noGeneralRequest.getSex() != null)
                            UserManager.user.setSex(noGeneralRequest.getSex());
                        hideLoading();
                        UUUtils.showToast(getBaseContext(),R.string.self_save_success);
                    }

                    @Override
                    public void error(UpdateResponseBean object) {
                        ErrorMsgUtil.toast(getBaseContext(),object);
                        hideLoading();
                    }
                }, noGeneralRequest);
            }
            // The save item is always reported as handled, whether or not the request later
            // succeeds.
            isConsume = true;
        } else {
            isConsume = super.onOptionsItemSelected(item);
        }
        return isConsume;
    }

    /**
     * Uploads the cropped file, then updates the profile with the returned refUrl as the avatar. A
     * failure at either step just hides the loading indicator, leaving the old avatar shown.
     */
    private void uploadFileWithGeneral(final Uri uri) {
        ContactsManager.getInstance().uploadFile(new File(uri.getPath()), this, new UserServiceListener<UploadFileResponse>() {

            @Override
            public void success(final UploadFileResponse object) {
                // A fresh User holding only avatar and uid is sent, separate from generalRequest,
                // so pending field edits are neither sent nor cleared by an avatar change.
                User user = new User();
                user.setAvatar(object.getRefUrl());
                user.setUid(ContactsManager.getInstance().getUser().getUid());
                ContactsManager.getInstance().updateUserProfile(getBaseContext(), user, new HttpInteface<ContactsUserResponse>() {
                    @Override
                    public void success(ContactsUserResponse success) {
                        hideLoading();
                        fileUploadSuccess(uri, object);
                    }

                    @Override
                    public void error(ContactsUserResponse error) {
                        hideLoading();
                    }
                });
            }

            @Override
            public void error(UploadFileResponse object) {
                hideLoading();
            }
        });
    }

    private void uploadFileWithNoGeneral(final Uri uri) {
        UserManager.getInstance().uploadFile(this, new File(uri.getPath()), new UserServiceListener<UploadFileResponse>() {
            @Override
            public void success(final UploadFileResponse response) {
                // A fresh request holding only the avatar, kept apart from noGeneralRequest for
                // the same reason as in the general path.
                UpProfileRequestBean request = new UpProfileRequestBean();
                request.setAvatar(response.getRefUrl());
                UserManager.getInstance().updateUserProfile(getBaseContext(), new UserServiceListener<UpdateResponseBean>() {
                    @Override
                    public void success(UpdateResponseBean object) {
                        hideLoading();
                        fileUploadSuccess(uri, response);
                    }

                    @Override
                    public void error(UpdateResponseBean object) {
                        hideLoading();
                    }
                }, request);
            }

            @Override
            public void error(UploadFileResponse object) {
                hideLoading();
            }
        });
    }

    /**
     * Runs only after both upload steps succeed. It stores the remote refUrl in the cached user
     * for the active backend and, when the IM service preference is on, also pushes the new avatar
     * to the chat SDK profile.
     */
    private void fileUploadSuccess(Uri uri, UploadFileResponse response) {
        // Defaults to false, so the chat profile is updated only when the preference was set to
        // true.
        boolean openChat = sharedPreferences.getBoolean("account_service_im", false);
        if (isGeneral) {
            ContactsManager.getInstance().getUser().setAvatar(response.getRefUrl());
            if (openChat) {
                // The chat profile gets the display name, an empty string, and the local cropped
                // file path, not the uploaded URL.
                MXSDKConfig.MXProfileInfo mxProfileInfo = new MXSDKConfig.MXProfileInfo(ContactsManager.getInstance().getUser().getUsername(), "", uri.getPath());

                MXAccountManager.getInstance().updateUserProfile(mxProfileInfo);
            }
        } else {
            if (openChat) {
                MXSDKConfig.MXProfileInfo mxProfileInfo = new MXSDKConfig.MXProfileInfo(UserManager.user.getFull_name(), "", uri.getPath());
                MXAccountManager.getInstance().updateUserProfile(mxProfileInfo);
            }
            UserManager.user.setAvatar(response.getRefUrl());
        }
        // Shows the local cropped file at once instead of reloading from the remote URL.
        avatar.setImageURI(uri);
        // Posts REFRESH_AVATAR on the default EventBus so that other screens subscribed to it can
        // reload the avatar.
        EventBus.getDefault().post(new EventBusAction(EventBusAction.REFRESH_AVATAR));
    }
}
