/*
 * Stand-in for com.belrazo.binder.model.interactor.BinderInteractorImpl
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import java.util.Map;

public class BinderInteractorImpl implements BinderInteractor {
    public BinderInteractorImpl() { }
    public BinderInteractorImpl(BinderObject p0) { }
    @Override
    public void cleanup() { }
    @Override
    public void createTags(Map<String,String> p0, Interactor.Callback<Void> p1) { }
    @Override
    public void init(BinderInteractor.OnBinderCallback p0) { }
    @Override
    public boolean isMeetAutoRecordingEnabled() { return false; }
    @Override
    public void load(UserBinder p0) { }
}
