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
    public void fetchSessionOwnerCap(final String meetId, final Interactor.Callback<Void> callback) {
        final InMemoryChatService server = InMemoryChatService.get();
        final boolean known = server.isLinked() && server.findMeet(meetId) != null;
        server.post(new Runnable() {
            @Override
            public void run() {
                if (known) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(InMemoryChatService.ERROR_NOT_FOUND, "no such meet: " + meetId);
                }
            }
        });
    }

    /** Completes while a user is linked; fails (401) otherwise. */
    public void fetchUserCap(final Interactor.Callback<Void> callback) {
        final InMemoryChatService server = InMemoryChatService.get();
        final boolean linked = server.isLinked();
        server.post(new Runnable() {
            @Override
            public void run() {
                if (linked) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(InMemoryChatService.ERROR_UNAUTHORIZED, "no user is linked");
                }
            }
        });
    }

    public static UserCapInteractorImpl getInstance() { return INSTANCE; }
    private static final UserCapInteractorImpl INSTANCE = new UserCapInteractorImpl();
}
