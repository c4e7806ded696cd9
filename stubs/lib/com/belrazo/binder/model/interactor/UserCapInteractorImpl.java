/*
 * Stand-in for com.belrazo.binder.model.interactor.UserCapInteractorImpl
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts of the first commit use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.model.interactor;

public class UserCapInteractorImpl {
    public void fetchSessionOwnerCap(String p0, Interactor.Callback<Void> p1) { }
    public void fetchUserCap(Interactor.Callback<Void> p0) { }
    public static UserCapInteractorImpl getInstance() { return INSTANCE; }
    private static final UserCapInteractorImpl INSTANCE = new UserCapInteractorImpl();
}
