/*
 * Backs a contact profile screen, where each bean's getType picks the row layout: 0 is a bare row
 * with nothing bound, 1 is an avatar header, and 2 is a label/value info row. onBindViewHolder
 * reads each row's values from the bean's HashMap by fixed string keys. Info rows also store a
 * second type, taken from CONTACT_USER_INFO_TYPE. At click time the row compares it against the
 * same TEL and EMAIL constants to open an action sheet. The phone sheet offers SMS, call and copy;
 * the email sheet offers compose and copy; both act on the shown content text. Those sheets and
 * the permission requests go through the hosting activity.
 */
package cn.jalterex.cloudconnect.belrazo.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.bean.UserProfileInfoDataBean;
import cn.jalterex.cloudconnect.conment.Conment;
import cn.jalterex.cloudconnect.belrazo.activity.MXContactsUserActivity;
import cn.jalterex.cloudconnect.tools.UUUtils;
import cn.jalterex.cloudconnect.widgets.actionsheet.ActionSheetListener;
import cn.jalterex.cloudconnect.widgets.actionsheet.ActionSheetWidget;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MXContactsUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<UserProfileInfoDataBean> beans;
    private Context context;
    /**
     * Host whose support fragment manager shows the action sheets and which receives runtime
     * permission requests; only the three-argument constructor assigns it.
     */
    private MXContactsUserActivity activity;

    /**
     * Sets only the list and context; activity is not assigned here.
     */
    public MXContactsUserAdapter(List<UserProfileInfoDataBean> beans, Context context) {
        this.beans = beans;
        this.context = context;
    }
    public MXContactsUserAdapter(List<UserProfileInfoDataBean> beans, Context context, MXContactsUserActivity activity) {
        this.beans = beans;
        this.context = context;
        this.activity = activity;
    }

    /**
     * The view type is the bean's own type, so it must be TEL, EMAIL or TEXT for
     * onCreateViewHolder to build a holder; any other value leaves holer null.
     */
    public int getItemViewType(int position) {
        return beans.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    /**
     * These three values serve twice: as bean row types choosing a layout, and as the info type
     * stored in UserInfoHolder choosing which action sheet a click opens.
     */
    public static final int TEL = 0;
    public static final int EMAIL = 1;
    public static final int TEXT = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holer = null;
        View v;
        switch (viewType) {
            // Row type 0 inflates a layout whose holder keeps no view references, so nothing is
            // bound for it.
            case TEL:
                v = LayoutInflater.from(context).inflate(R.layout.user_profile_kong, parent, false);
                holer = new TextHoler(v);
                break;
            case EMAIL:
                v = LayoutInflater.from(context).inflate(R.layout.user_profile_header_mx, parent, false);
                holer = new AvatarHolder(v);
                break;
            case TEXT:
                v = LayoutInflater.from(context).inflate(R.layout.user_profile_info, parent, false);
                holer = new UserInfoHolder(v);
                break;
        }
        return holer;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case EMAIL:
                AvatarHolder avatarHolder = (AvatarHolder) holder;
                // Raw HashMap, so each value is cast on read; a missing key yields null.
                HashMap avatar = beans.get(position).getData();
                // The URL is used only when the key exists, is non-null and is not the empty
                // string. Otherwise the bundled default avatar is set, which also replaces any
                // image left from a recycled holder.
                if (avatar.containsKey("USER_PROFIEL_AVATAR")
                        && avatar.get("USER_PROFIEL_AVATAR") != null
                        && !"".equals(avatar.get("USER_PROFIEL_AVATAR"))) {
                    avatarHolder.avatar.setImageURI((String) avatar.get("USER_PROFIEL_AVATAR"));
                } else {
                    avatarHolder.avatar.setImageResource(R.drawable.icon_avatar);
                }
                // A fresh list per bind holds just this profile's GUID, so a recycled holder keeps
                // no id from an earlier row; uniqueIds and username are not read elsewhere in this
                // adapter.
                avatarHolder.uniqueIds = new ArrayList<>();
                avatarHolder.uniqueIds.add((String) avatar.get("USER_PROFILE_GUID"));

                avatarHolder.username = (String) avatar.get("USER_PROFILE_NAME");
                break;
            case TEXT:
                UserInfoHolder userInfoHolder = (UserInfoHolder) holder;
                HashMap userInfo = beans.get(position).getData();
                userInfoHolder.title.setText((String) userInfo.get("CONTACT_USER_INFO_NAME"));
                String content = (String) userInfo.get("CONTACT_USER_INFO_CON");
                // Null content becomes empty text so a recycled row does not keep the previous
                // row's value.
                if (content != null) {
                    userInfoHolder.content.setText(content);
                } else {
                    userInfoHolder.content.setText("");
                }
                // Unboxing the Integer means every info row's map must hold
                // CONTACT_USER_INFO_TYPE; a null there throws NullPointerException.
                userInfoHolder.setType((Integer) userInfo.get("CONTACT_USER_INFO_TYPE"));
                break;
            case TEL:
                TextHoler textHoler = (TextHoler) holder;
                break;
        }
    }

    /**
     * Header holder; the create and meet buttons are looked up but given no listeners here.
     */
    public class AvatarHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;//头像
        public TextView create;
        public TextView meet;

        public List<String> uniqueIds;
        public String username;

        public AvatarHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            create = (TextView) itemView.findViewById(R.id.create_chat_btn);
            meet = (TextView) itemView.findViewById(R.id.create_meet_btn);
        }
    }

    public class UserInfoHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView content;
        /**
         * Info type written during bind and read by the click listener only when a click happens,
         * so it always reflects the row most recently bound.
         */
        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public UserInfoHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.info_title);
            content = (TextView) itemView.findViewById(R.id.info_cotent);
            // The listener is attached once per holder and reads type and content when clicked, so
            // it follows whichever row the holder currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Info types other than TEL and EMAIL, such as TEXT, match no case and a click
                    // does nothing.
                    switch (type) {
                        case TEL:
                            // Sheet title is the trimmed content; button indices 0, 1 and 2 follow
                            // the int array order: SMS, call, copy.
                            ActionSheetWidget.createBuilder(context, activity.getSupportFragmentManager())
                                    .setCancelButtonTitle(R.string.self_cancle)
                                    .setTitle(content.getText().toString().trim())
                                    .setOtherButtonTitles(new int[]{R.string.select_sand_sms, R.string.select_call_phone, R.string.select_copy_phone})
                                    .setCancelableOnTouchOutside(true)
                                    .setListener(new ActionSheetListener() {
                                        @Override
                                        public void onDismiss(ActionSheetWidget actionSheet, boolean isCancel) {
                                        }

                                        @Override
                                        public void onOtherButtonClick(ActionSheetWidget actionSheet, int index) {
                                            switch (index) {
                                                case 0:
                                                    // Without SEND_SMS the click only requests it with
                                                    // REQUEST_CODE_ASK_SEND_MSG. The result arrives in
                                                    // the activity's onRequestPermissionsResult, and the
                                                    // messaging screen is not opened by this click.
                                                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                                                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.SEND_SMS)) {
                                                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.SEND_SMS}, Conment.REQUEST_CODE_ASK_SEND_MSG);
                                                        } else {
                                                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.SEND_SMS}, Conment.REQUEST_CODE_ASK_SEND_MSG);
                                                        }
                                                    } else {
                                                        Intent smsIntent = new Intent();
                                                        smsIntent.setAction(Intent.ACTION_SENDTO);
                                                        // ACTION_SENDTO with an smsto: URI opens a messaging
                                                        // app addressed to the number; e.g. content " 555 "
                                                        // is trimmed to give smsto:555.
                                                        smsIntent.setData(Uri.parse("smsto:" + content.getText().toString().trim()));
                                                        context.startActivity(smsIntent);
                                                    }
                                                    break;

                                                case 1:
                                                    // Same pattern as SMS: without CALL_PHONE the click
                                                    // only requests it with REQUEST_CODE_ASK_CALL_PHONE.
                                                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
                                                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, Conment.REQUEST_CODE_ASK_CALL_PHONE);
                                                        } else {
                                                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, Conment.REQUEST_CODE_ASK_CALL_PHONE);
                                                        }
                                                    } else {
                                                        Intent callIntent = new Intent();
                                                        // ACTION_CALL places the call directly rather than
                                                        // opening the dialer, which is why CALL_PHONE is
                                                        // checked first.
                                                        callIntent.setAction(Intent.ACTION_CALL);
                                                        callIntent.setData(Uri.parse("tel:" + content.getText().toString().trim()));
                                                        context.startActivity(callIntent);
                                                    }
                                                    break;

                                                case 2:
                                                    // Copy needs no permission: the trimmed text goes to
                                                    // UUUtils.copy and a short toast confirms.
                                                    UUUtils.copy(content.getText().toString().trim(), context);
                                                    Toast.makeText(context, R.string.select_phone_is_copyed, Toast.LENGTH_SHORT).show();
                                                    break;

                                            }
                                        }
                                    }).show();
                            break;
                        case EMAIL:
                            // Email sheet with two buttons: index 0 composes, index 1 copies.
                            ActionSheetWidget.createBuilder(context, activity.getSupportFragmentManager())
                                    .setCancelButtonTitle(R.string.self_cancle)
                                    .setTitle(content.getText().toString().trim())
                                    .setOtherButtonTitles(new int[]{R.string.select_sand_email, R.string.select_copy_email})
                                    .setCancelableOnTouchOutside(true)
                                    .setListener(new ActionSheetListener() {
                                        @Override
                                        public void onDismiss(ActionSheetWidget actionSheet, boolean isCancel) {
                                        }

                                        @Override
                                        public void onOtherButtonClick(ActionSheetWidget actionSheet, int index) {
                                            switch (index) {
                                                case 0:
                                                    Uri uri = Uri.parse("mailto:" + content.getText().toString().trim());
                                                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                                                    // createChooser wraps the mailto intent so the user
                                                    // picks a mail app, with the given chooser title.
                                                    context.startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
                                                    break;

                                                case 1:
                                                    UUUtils.copy(content.getText().toString().trim(), context);
                                                    Toast.makeText(context, R.string.select_email_is_copyed, Toast.LENGTH_SHORT).show();
                                                    break;

                                            }
                                        }
                                    }).show();
                            break;
                    }
                }
            });
        }

    }

    /**
     * Holder for row type 0; it keeps no view references.
     */
    public class TextHoler extends RecyclerView.ViewHolder {
        public TextHoler(View itemView) {
            super(itemView);
        }
    }
}
