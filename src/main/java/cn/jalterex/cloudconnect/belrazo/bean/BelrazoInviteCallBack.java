/*
 * Sends invitations to the users currently held in UserSelectedManager's selection map, using the
 * map's keys as unique ids. inviteChat adds them to the chat whose id is in the static
 * chatSessionId, and inviteMeet adds them to the meeting id that MXChatManager reports at call
 * time. Callers must set the static session id before calling, because both methods read it as it
 * stands. If nothing is selected, neither method sends a request.
 */
package cn.jalterex.cloudconnect.belrazo.bean;

import android.content.Context;
import android.widget.Toast;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.belrazo.manager.UserSelectedManager;

import com.belrazo.binder.sdk.MXException;
import com.belrazo.sdk.MXChatManager;

import java.util.ArrayList;
import java.util.List;

public class BelrazoInviteCallBack {
    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    public static BelrazoInviteCallBack belrazoInviteCallBack;
    public static String meetSessionId;//视频会议sessionid
    public static  String chatSessionId;// im聊天id
    private MXChatManager mxChatManager;
    public static BelrazoInviteCallBack getInstance (){
        if (belrazoInviteCallBack  == null){
           belrazoInviteCallBack = new BelrazoInviteCallBack();
        }
        return belrazoInviteCallBack;
    }

    public  void  inviteChat(final Context context){
        // With an empty selection no request is sent, so neither callback below runs and the user
        // sees nothing.
        if (UserSelectedManager.getInstance().getDatas().size() > 0 ){
            mxChatManager = MXChatManager.getInstance();
            List<String> uniqueIds = new ArrayList<>();
            uniqueIds.addAll(UserSelectedManager.getInstance().getDatas().keySet());
            // The chat is opened only from the success callback, so a failed invitation leaves the
            // user where they are and shows a short toast instead.
            mxChatManager.inviteByUniqueIds(chatSessionId,uniqueIds,new MXChatManager.OnInviteListener() {

                @Override
                public void onInviteSuccess() {
                    //邀请成功后打开会话框
                    try {
                        mxChatManager.openChat(chatSessionId, new MXChatManager.OnOpenChatListener() {
                            @Override
                            public void onOpenChatSuccess() {

                            }

                            @Override
                            public void onOpenChatFailed(int i, String s) {

                            }
                        });
                    } catch (MXException.AccountManagerIsNotValid accountManagerIsNotValid) {
                        accountManagerIsNotValid.printStackTrace();
                    }
                }

                @Override
                public void onInviteFailed(int i, String s) {
                    Toast.makeText(context,R.string.belrazo_invite_user_error,Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
    public  void  inviteMeet(){
        if (UserSelectedManager.getInstance().getDatas().size() >0 ){
            mxChatManager =  MXChatManager.getInstance();
            List<String> uniqueIds = new ArrayList<String>();
            uniqueIds.addAll(UserSelectedManager.getInstance().getDatas().keySet());
            // No listener is passed here, so this class never learns whether the meeting
            // invitation succeeded.
            mxChatManager.inviteParticipants(null,uniqueIds,mxChatManager.getMeetId());
        }
    }

}
