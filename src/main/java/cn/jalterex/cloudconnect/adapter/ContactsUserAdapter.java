/*
 * Shows a contact's profile as a RecyclerView list built from UserProfileInfoDataBean items, each
 * rendered by one of three holder kinds chosen from the bean's type: a blank row, an avatar
 * header, or a titled info line. Binding reads each bean's data map by fixed string keys and
 * copies the values into the holder's views and fields. The holders' click handlers then call back
 * into the ContactsUserActivity to start a chat or meeting, or open an action sheet to text, call,
 * email or copy the shown value. Every one of these handlers uses the activity field, so the
 * three-argument constructor must be used whenever rows are clickable.
 */
package cn.jalterex.cloudconnect.adapter;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.activity.ContactsUserActivity;
import cn.jalterex.cloudconnect.bean.UserProfileInfoDataBean;
import cn.jalterex.cloudconnect.conment.Conment;
import cn.jalterex.cloudconnect.tools.UUUtils;
import cn.jalterex.cloudconnect.widgets.actionsheet.ActionSheetListener;
import cn.jalterex.cloudconnect.widgets.actionsheet.ActionSheetWidget;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Info-row kinds, compared against the type stored in an info row's map and not against view
     * types, even though the numbers overlap.
     */
    public static final int TEL = 0;
    public static final int EMAIL = 1;
    public static final int TEXT = 2;
    private Context context;
    private List<UserProfileInfoDataBean> beans;
    /**
     * Set only by the three-argument constructor; it stays null with the two-argument one.
     */
    private ContactsUserActivity activity;

    public ContactsUserAdapter(List<UserProfileInfoDataBean> beans, Context context) {
        this.beans = beans;
        this.context = context;
    }

    public ContactsUserAdapter(List<UserProfileInfoDataBean> beans, Context context, ContactsUserActivity activity) {
        this.beans = beans;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type is used directly as the view type, so it must be 0, 1 or 2 to match
        // onCreateViewHolder.
        return beans.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holer = null;
        View v;
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(context).inflate(R.layout.user_profile_kong, parent, false);
                holer = new TextHoler(v);
                break;
            case 1:
                v = LayoutInflater.from(context).inflate(R.layout.user_profile_header, parent, false);
                holer = new AvatarHolder(v);
                break;
            case 2:
                v = LayoutInflater.from(context).inflate(R.layout.user_profile_info, parent, false);
                holer = new UserInfoHolder(v);
                break;
            default:
                break;
        }

        return holer;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                // Blank rows carry no data, so nothing is bound.
                TextHoler holer = (TextHoler) holder;

                break;
            case 1:
                AvatarHolder avatarHolder = (AvatarHolder) holder;
                HashMap avatar = beans.get(position).getData();
                // Falls back to the default avatar when the key is absent, null or an empty
                // string, so a recycled holder never keeps a previous user's image.
                if (avatar.containsKey("USER_PROFIEL_AVATAR") && avatar.get("USER_PROFIEL_AVATAR") != null && !"".equals(avatar.get("USER_PROFIEL_AVATAR"))) {
                    avatarHolder.avatar.setImageURI((String) avatar.get("USER_PROFIEL_AVATAR"));
                } else {
                    avatarHolder.avatar.setImageResource(R.drawable.icon_avatar);
                }
                // A new list is built on each bind, holding just this profile's GUID, and the
                // click handlers pass it as the participant list.
                avatarHolder.uniqueIds = new ArrayList<String>();
                avatarHolder.uniqueIds.add((String) avatar.get("USER_PROFILE_GUID"));
                avatarHolder.username = (String) avatar.get("USER_PROFILE_NAME");
                // The unboxing cast requires the map to hold a Boolean under this key; a missing
                // entry throws here.
                avatarHolder.isBelrazo = (boolean) avatar.get("USER_PROFILE_ISMOXTRA");
                // Belrazo profiles hide the chat and meeting buttons.
                if (avatarHolder.isBelrazo) {
                    avatarHolder.operation.setVisibility(View.GONE);
                } else {
                    avatarHolder.operation.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                UserInfoHolder userInfoHolder = (UserInfoHolder) holder;
                HashMap userInfo = beans.get(position).getData();
                userInfoHolder.title.setText((String) userInfo.get("CONTACT_USER_INFO_NAME"));
                String content = (String) userInfo.get("CONTACT_USER_INFO_CON");
                // A null value is cleared to an empty string so a recycled view does not show the
                // previous row's text.
                if (content != null) {
                    userInfoHolder.content.setText(content);
                } else {
                    userInfoHolder.content.setText("");
                }
                // Stored on the holder so its click handler, built once per holder, acts on the
                // row currently bound; the map must hold an Integer here.
                userInfoHolder.setType((Integer) userInfo.get("CONTACT_USER_INFO_TYPE"));
                break;
            default:
                break;
        }
    }


    /**
     * Header row with the avatar and the chat and meeting buttons; its listeners read uniqueIds at
     * click time, so they use whatever the latest bind set.
     */
    public class AvatarHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView create;
        public TextView meet;
        public LinearLayout operation;
        /**
         * One-element list of the profile GUID, replaced on every bind.
         */
        public List<String> uniqueIds;
        public String username;
        public boolean isBelrazo = false;

        public AvatarHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            create = (TextView) itemView.findViewById(R.id.create_chat_btn);
            meet = (TextView) itemView.findViewById(R.id.create_meet_btn);
            operation = (LinearLayout) itemView.findViewById(R.id.operation);
            meet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts a meeting with the single GUID from the last bind.
                    activity.startMeeting(uniqueIds);
                }
            });
            create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String topic = username;
                    // Starts a chat with the same GUID list; username is read but not passed on.
                    activity.startChat(uniqueIds);
                }
            });
        }

    }

    /**
     * Title/value row whose tap behavior depends on type: TEL and EMAIL open an action sheet,
     * while TEXT and any other value do nothing.
     */
    public class UserInfoHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView content;
        /**
         * One of TEL, EMAIL or TEXT, set during binding through setType.
         */
        private int type;

        public UserInfoHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.info_title);
            content = (TextView) itemView.findViewById(R.id.info_cotent);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (type) {
                        case ContactsUserAdapter.TEL:
                            // The sheet's title is the trimmed shown value, and the button order
                            // fixes the indexes handled below: 0 text, 1 call, 2 copy.
                            ActionSheetWidget.createBuilder(context, activity.getSupportFragmentManager())
                                    .setCancelButtonTitle(R.string.self_cancle)
                                    .setTitle(content.getText().toString().trim())
                                    .setOtherButtonTitles(new int[]{R.string.select_sand_sms, R.string.select_call_phone, R.string.select_copy_phone})
                                    .setCancelableOnTouchOutside(true).setListener(new ActionSheetListener() {
                                @Override
                                public void onDismiss(ActionSheetWidget actionSheet, boolean isCancel) {

                                }

                                @Override
                                public void onOtherButtonClick(ActionSheetWidget actionSheet, int index) {
                                    switch (index) {
                                        case 0:
                                            // When SEND_SMS is not granted, a permission request
                                            // is made and the tap ends without sending; the user
                                            // must choose the option again after granting. Both
                                            // branches make the same request.
                                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                                                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.SEND_SMS)) {
                                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.SEND_SMS}, Conment.REQUEST_CODE_ASK_SEND_MSG);
                                                } else {
                                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.SEND_SMS}, Conment.REQUEST_CODE_ASK_SEND_MSG);
                                                }
                                                return;
                                            }
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_SENDTO);
                                            // ACTION_SENDTO with an smsto: URI opens a messaging
                                            // app addressed to the number instead of sending
                                            // silently.
                                            intent.setData(Uri.parse("smsto:" + content.getText().toString().trim()));
                                            context.startActivity(intent);
                                            break;
                                        case 1:
                                            // Same pattern for CALL_PHONE, which ACTION_CALL needs
                                            // because it places the call directly instead of
                                            // opening the dialer.
                                            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
                                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, Conment.REQUEST_CODE_ASK_CALL_PHONE);
                                                } else {
                                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, Conment.REQUEST_CODE_ASK_CALL_PHONE);
                                                }
                                                return;
                                            }
                                            Intent callIntent = new Intent();
                                            callIntent.setAction(Intent.ACTION_CALL);
                                            callIntent.setData(Uri.parse("tel:" + content.getText().toString().trim()));
                                            context.startActivity(callIntent);
                                            break;
                                        case 2:
                                            // Copies the trimmed number and confirms with a short
                                            // toast.
                                            UUUtils.copy(content.getText().toString().trim(), context);
                                            Toast.makeText(context, R.string.select_phone_is_copyed, Toast.LENGTH_SHORT).show();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }).show();
                            break;
                        case ContactsUserAdapter.EMAIL:
                            // Email sheet with two buttons: index 0 composes a message, index 1
                            // copies the address.
                            ActionSheetWidget.createBuilder(context, activity.getSupportFragmentManager())
                                    .setCancelButtonTitle(R.string.self_cancle)
                                    .setTitle(content.getText().toString().trim())
                                    .setOtherButtonTitles(new int[]{R.string.select_sand_email, R.string.select_copy_email})
                                    .setCancelableOnTouchOutside(true).setListener(new ActionSheetListener() {
                                @Override
                                public void onDismiss(ActionSheetWidget actionSheet, boolean isCancel) {

                                }

                                @Override
                                public void onOtherButtonClick(ActionSheetWidget actionSheet, int index) {
                                    switch (index) {
                                        case 0:
                                            Uri uri = Uri.parse("mailto:" + content.getText().toString().trim());
                                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                                            // A mailto: URI with ACTION_SENDTO matches only mail
                                            // apps; the chooser lets the user pick one each time.
                                            context.startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
                                            break;
                                        case 1:
                                            // Copies the trimmed address and confirms with a short
                                            // toast.
                                            UUUtils.copy(content.getText().toString().trim(), context);
                                            Toast.makeText(context, R.string.select_email_is_copyed, Toast.LENGTH_SHORT).show();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }).show();
                            break;
                        default:
                            break;
                    }

                }
            });
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Holds the blank user_profile_kong row; it has no views or state of its own.
     */
    public class TextHoler extends RecyclerView.ViewHolder {
        public TextHoler(View itemView) {
            super(itemView);
        }
    }
}
