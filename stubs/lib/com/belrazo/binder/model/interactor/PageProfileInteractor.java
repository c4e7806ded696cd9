/*
 * Stand-in for com.belrazo.binder.model.interactor.PageProfileInteractor
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderPage;

public interface PageProfileInteractor {
    void init(BinderPage p0, Object p1);
    void removePageEditor(Interactor.Callback<Void> p0);
    void requestPageEditor(Interactor.Callback<Void> p0);
    void updateVector(String p0, boolean p1, Interactor.Callback<Void> p2);
}
