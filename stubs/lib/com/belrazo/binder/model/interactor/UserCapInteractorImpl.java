/*
 * Stand-in for com.belrazo.binder.model.interactor.UserCapInteractorImpl
 * of the Belrazo chat SDK (no registry here serves the SDK): fetches what the linked user, or a
 * meet's owner, may do in meets from the SDK's server, com.belrazo.sdk.InMemoryChatService,
 * which sets no limits; it answers on the main thread. Only the members LiveMeetManager uses.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.sdk.InMemoryChatService;

public class UserCapInteractorImpl {

    /** Completes for a live meet the server knows; fails (404) for any other. */
    public void fetchSessionOwnerCap(String meetId, Interactor.Callback<Void> callback) {
        InMemoryChatService server = InMemoryChatService.get();
        LiveSessionInteractorImpl.answer(callback, server.isLinked() && server.findMeet(meetId) != null, null,
                InMemoryChatService.ERROR_NOT_FOUND, "no such meet: " + meetId);
    }

    /** Completes while a user is linked; fails (401) otherwise. */
    public void fetchUserCap(Interactor.Callback<Void> callback) {
        LiveSessionInteractorImpl.answer(callback, InMemoryChatService.get().isLinked(), null,
                InMemoryChatService.ERROR_UNAUTHORIZED, "no user is linked");
    }

    public static UserCapInteractorImpl getInstance() { return INSTANCE; }
    private static final UserCapInteractorImpl INSTANCE = new UserCapInteractorImpl();
}
