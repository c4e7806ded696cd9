/*
 * Edits the logged-in user's own profile through its screens, running each flow for both login
 * kinds. held() then reads back what the server stores: through ContactsManager for a gateway user
 * and through UserManager for an account user. Text fields open an editor whose result goes back
 * through finishInto, list rows are removed with a simulated swipe, and the avatar passes through
 * a picked file and a crop whose output the test writes itself. Three single tests cover the
 * camera permission, the upload reply code, and a save that must not overwrite fields changed
 * elsewhere.
 */
package cn.jalterex.cloudconnect.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.GetProfileResponseBean;
import cn.jalterex.cloudconnect.account.bean.UploadFileResponse;
import cn.jalterex.cloudconnect.activity.MyProfileActivity;
import cn.jalterex.cloudconnect.contacts.bean.User;
import cn.jalterex.cloudconnect.host.MediaScanProvider;
import cn.jalterex.cloudconnect.inteface.HttpInteface;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwapRecyclerView;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * My profile from the main screen's avatar; its lists, fields and avatar
 * edited and saved, for a gateway user (the contacts server) and an account user (the account
 * server).
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileJobsTest extends ContactsJobBase {

    /**
     * Opens the profile from the main screen's avatar and returns it once the user's name shows,
     * so the fields have loaded.
     */
    static Activity profile(Activity main) throws Exception {
        main.findViewById(R.id.avatar).performClick();
        Activity profile = next(main);
        assertEquals(MyProfileActivity.class, profile.getClass());
        see(profile, "Alice Chen");
        return profile;
    }

    /** The editor a tap opened: the text it shows, replaced by the given one, handed back. */
    static String edit(Activity profile, String text) throws Exception {
        // The editor's text is read before it is replaced, so callers can check what the tapped
        // row held; Back ends the editor and finishInto passes its result back to the profile.
        Activity editor = next(profile);
        EditText content = (EditText) editor.findViewById(R.id.content);
        String shown = content.getText().toString();
        content.setText(text);
        editor.onBackPressed();
        finishInto(editor, profile);
        return shown;
    }

    static void save(Activity profile) throws Exception {
        // Waits for the success toast, so a following held() reads the saved values.
        shadowOf(profile).clickMenuItem(R.id.action_save);
        waitFor(() -> profile.getString(R.string.self_save_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** What the server holds for alice: e-mails, phones, job, level, sex, address, avatar. */
    static String[] held(Activity screen, boolean gateway) throws Exception {
        // A one-slot array lets the anonymous callback hand out its result; an error reply leaves
        // it null, and waitFor then fails with a timeout after 10 s.
        String[][] out = new String[1][];
        if (gateway) {
            // The gateway path reads uid 7 from the contacts server and takes the first result.
            // Lists are joined with commas, so a single entry comes back as itself and an empty
            // list as an empty string.
            ContactsManager.getInstance().getUserInfoByUid(screen, 7, new HttpInteface<ContactsUserResponse>() {
                @Override
                public void success(ContactsUserResponse r) {
                    User u = r.getDatas().getResults().get(0);
                    out[0] = new String[]{TextUtils.join(",", u.getEmail()), TextUtils.join(",", u.getTelephone()),
                            u.getTechnical(), u.getPersonalLevel(), u.getSex(), u.getAddr(), u.getAvatar()};
                }

                @Override
                public void error(ContactsUserResponse r) {
                }
            });
        } else {
            // The account path reads the profile for the id passed last and maps the same seven
            // fields in the same order, so callers can index either result alike.
            UserManager.getInstance().getUserProfile(screen, new UserServiceListener<GetProfileResponseBean>() {
                @Override
                public void success(GetProfileResponseBean r) {
                    GetProfileResponseBean.Profile p = r.getProfile();
                    out[0] = new String[]{TextUtils.join(",", p.getEmail()), TextUtils.join(",", p.getPhone_number()),
                            p.getJob_title(), p.getPersonal_level(), p.getSex(), p.getAddress(), p.getAvatar()};
                }

                @Override
                public void error(GetProfileResponseBean r) {
                }
            }, "u-alice");
        }
        waitFor(() -> out[0] != null);
        return out[0];
    }

    private void view(Activity main) throws Exception {
        Activity profile = profile(main);
        for (String shown : new String[]{"Engineer", "Senior", "Female", "Room 101", "alice@jalterex.example", "13800138001"}) {
            see(profile, shown);
        }
    }

    @Test
    public void viewAsGatewayUser() throws Exception {
        view(mainAsGatewayUser());
    }

    @Test
    public void viewAsAccountUser() throws Exception {
        view(mainAsAccountUser());
    }

    /** Swipes a row of the e-mail or phone list open and taps its Delete. */
    private static void swipeDelete(Activity profile, int listId, int row) {
        SwapRecyclerView list = (SwapRecyclerView) profile.findViewById(listId);
        // Row 0 is read at adapter position 1, so row indexes count the list's entries only.
        SwipeMenuLayout item = (SwipeMenuLayout) list.findViewHolderForAdapterPosition(row + 1).itemView;
        // The drag starts 20 px inside the right edge at the row's middle. Ten moves of 40 px and
        // an up 400 px to the left give a 400 px swipe, which opens the row's menu.
        float y = item.getTop() + item.getHeight() / 2f;
        float x = list.getWidth() - 20;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x - i * 40, y);
        }
        touch(list, MotionEvent.ACTION_UP, x - 400, y);
        // Idling 2 s lets the menu finish opening before its first child, Delete, is clicked, and
        // again lets the removal settle.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        item.getmMenuView().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    private static void touch(SwapRecyclerView list, int action, float x, float y) {
        // Down time and event time are both now, and the event is recycled after dispatch, since
        // obtain takes it from a shared pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private void lists(Activity main, boolean gateway) throws Exception {
        Activity profile = profile(main);
        // An add button opens the editor, and the text saved there becomes a new row.
        profile.findViewById(R.id.email_add).performClick();
        edit(profile, "alice@home.example");
        see(profile, "alice@home.example");
        profile.findViewById(R.id.phone_add).performClick();
        edit(profile, "13900000000");
        see(profile, "13900000000");
        // Tapping an existing phone opens the editor holding that phone, and the saved text
        // replaces it.
        tap(profile, "13800138001");
        assertEquals("13800138001", edit(profile, "13700000000"));
        see(profile, "13700000000");

        // Deleting row 0 of each list removes the original e-mail and the edited phone. This shows
        // the edit replaced the first phone in place and the added ones were appended.
        swipeDelete(profile, R.id.email_list, 0);
        swipeDelete(profile, R.id.tel_list, 0);
        String rows = texts(profile.findViewById(R.id.email_list)) + texts(profile.findViewById(R.id.tel_list));
        assertTrue(rows, rows.contains("alice@home.example") && rows.contains("13900000000")
                && !rows.contains("alice@jalterex.example") && !rows.contains("13700000000"));
        // With one phone left, deleting it is refused with the error toast.
        swipeDelete(profile, R.id.tel_list, 0);
        assertEquals(profile.getString(R.string.profile_delete_error), ShadowToast.getTextOfLatestToast());
        save(profile);
        String[] held = held(profile, gateway);
        // After the save, the server holds just the one remaining entry of each list.
        assertEquals("alice@home.example", held[0]);
        assertEquals("13900000000", held[1]);
    }

    @Test
    public void listsAsGatewayUser() throws Exception {
        lists(mainAsGatewayUser(), true);
    }

    @Test
    public void listsAsAccountUser() throws Exception {
        lists(mainAsAccountUser(), false);
    }

    private void fields(Activity main, boolean gateway) throws Exception {
        Activity profile = profile(main);
        tap(profile, "Engineer");
        assertEquals("Engineer", edit(profile, "Architect"));
        tap(profile, "Senior");
        edit(profile, "Principal");
        tap(profile, "Room 101");
        edit(profile, "Room 404");
        // The sex picker opens with the radio that matches the shown value, and Back with no
        // change returns it as is.
        tap(profile, "Female");
        Activity sex = next(profile);
        assertEquals(R.id.girl, ((RadioGroup) sex.findViewById(R.id.sex)).getCheckedRadioButtonId());
        sex.onBackPressed();
        finishInto(sex, profile);
        // Checking the other radio and going back switches the shown value.
        tap(profile, "Female");
        sex = next(profile);
        ((RadioGroup) sex.findViewById(R.id.sex)).check(R.id.boy);
        sex.onBackPressed();
        finishInto(sex, profile);
        see(profile, "Male");
        save(profile);
        String[] held = held(profile, gateway);
        // Job, level and address come back as typed; sex is held as the string "0" after the boy
        // radio was checked.
        assertArrayEquals(new String[]{"Architect", "Principal", "0", "Room 404"},
                new String[]{held[2], held[3], held[4], held[5]});
    }

    @Test
    public void fieldsAsGatewayUser() throws Exception {
        fields(mainAsGatewayUser(), true);
    }

    @Test
    public void fieldsAsAccountUser() throws Exception {
        fields(mainAsAccountUser(), false);
    }

    /** A picture of the given size, as a gallery or a cropper leaves it. */
    private static void picture(String path, int width, int height) throws Exception {
        // Writes a solid red PNG of the given size to the path, so the code under test reads a
        // real image file.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void avatar(Activity main, boolean gateway) throws Exception {
        Activity profile = profile(main);
        // Choosing the photo option starts a GET_CONTENT pick. The test writes a 400x300 picture
        // and returns its file URI as the result.
        profile.findViewById(R.id.avatarcontainer).performClick();
        tap(profile, profile.getString(R.string.select_photo));
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = new File(profile.getCacheDir(), "picked.png");
        picture(picked.getPath(), 400, 300);
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The profile then starts a crop that names its output file in EXTRA_OUTPUT. The test
        // writes a 300x300 picture there and returns OK with no data, so the profile has to read
        // the file it named.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        picture(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 300, 300);
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);

        // The upload is done once the server's avatar field holds a /files/ URL. held() is called
        // again for that URL, and the main screen's avatar must point at it, as read from its
        // controller's string form.
        waitFor(() -> held(profile, gateway)[6].contains("/files/"));
        String url = held(profile, gateway)[6];
        String shown = String.valueOf(((SimpleDraweeView) main.findViewById(R.id.avatar)).getController());
        assertTrue(shown, shown.contains("uri=" + url + ","));
    }

    @Test
    public void avatarAsGatewayUser() throws Exception {
        avatar(mainAsGatewayUser(), true);
    }

    @Test
    public void avatarAsAccountUser() throws Exception {
        avatar(mainAsAccountUser(), false);
    }

    /** The camera: refused without the permission (a toast), opened with it. */
    @Test
    public void theCameraNeedsItsPermission() throws Exception {
        Robolectric.setupContentProvider(MediaScanProvider.class, "media");
        Activity profile = profile(mainAsGatewayUser());
        // The camera permission is withdrawn by blanking its entry in the package's requested
        // permissions, with a copy of the array kept to restore it.
        PackageInfo app = shadowOf(profile.getPackageManager()).getInternalMutablePackageInfo(profile.getPackageName());
        String[] granted = app.requestedPermissions.clone();
        app.requestedPermissions[Arrays.asList(granted).indexOf(Manifest.permission.CAMERA)] = "";
        profile.findViewById(R.id.avatarcontainer).performClick();
        tap(profile, profile.getString(R.string.select_camera));
        // Without the permission, the camera option only shows a toast and starts no activity.
        assertEquals(profile.getString(R.string.self_no_camera_permession), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(profile).getNextStartedActivity());

        // With the array restored, the same taps start an image capture for a result with request
        // code 128.
        app.requestedPermissions = granted;
        profile.findViewById(R.id.avatarcontainer).performClick();
        tap(profile, profile.getString(R.string.select_camera));
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(128, camera.requestCode);
    }

    /** The upload service's reply: code "FL" (an empty file refused) is a failure. */
    @Test
    public void theUploadReplyFailureCode() throws Exception {
        Activity main = mainAsGatewayUser();
        // An empty file on disk; the error callback appends the reply's code, so the check sees
        // "FL".
        File empty = new File(main.getCacheDir(), "empty.jpg");
        empty.createNewFile();
        String[] way = new String[1];
        ContactsManager.getInstance().uploadFile(empty, main, new UserServiceListener<UploadFileResponse>() {
            @Override
            public void success(UploadFileResponse object) {
                way[0] = "success";
            }

            @Override
            public void error(UploadFileResponse object) {
                way[0] = "error " + object.getCode();
            }
        });
        waitFor(() -> way[0] != null);
        assertEquals("error FL", way[0]);
    }

    /** A save sends the fields edited on the screen only: phones changed elsewhere meanwhile stay. */
    @Test
    public void aSaveSendsOnlyTheEditedFields() throws Exception {
        Activity profile = profile(mainAsGatewayUser());
        // After the screen has loaded, a phone change for uid 7 is saved directly through
        // ContactsManager, and the wait lasts until it is stored.
        User elsewhere = new User();
        elsewhere.setUid(7);
        elsewhere.setTelephone(Arrays.asList("13600000000"));
        String[] done = new String[1];
        ContactsManager.getInstance().updateUserProfile(profile, elsewhere, new HttpInteface<ContactsUserResponse>() {
            @Override
            public void success(ContactsUserResponse success) {
                done[0] = "saved";
            }

            @Override
            public void error(ContactsUserResponse error) {
            }
        });
        waitFor(() -> done[0] != null);

        // Only the address is edited on the screen. After the save, the server keeps the phone set
        // elsewhere and has the new address.
        tap(profile, "Room 101");
        edit(profile, "Room 404");
        save(profile);
        String[] held = held(profile, true);
        assertEquals("13600000000", held[1]);
        assertEquals("Room 404", held[5]);
    }
}
