/*
 * Stand-in for com.belrazo.binder.model.interactor.BinderInteractor
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import java.util.List;
import java.util.Map;

public interface BinderInteractor {
    void cleanup();
    void createTags(Map<String,String> p0, Interactor.Callback<Void> p1);
    void init(BinderInteractor.OnBinderCallback p0);
    boolean isMeetAutoRecordingEnabled();
    void load(UserBinder p0);
    public interface OnBinderCallback {
        void onBinderLoadFailed(int p0, String p1);
        void onBinderLoadSuccess(boolean p0);
        void onBinderMemberTyping(BinderMember p0, long p1);
        void onBinderMembersCreated(List<BinderMember> p0);
        void onBinderMembersDeleted(List<BinderMember> p0);
        void onBinderMembersUpdated(List<BinderMember> p0);
        void onBinderThumbnailUpdated();
        void onBinderUpToDate();
        void onBinderUpdated();
    }
}
