/*
 * Part of the stand-in for the Belrazo chat SDK's public API (no registry here serves the SDK).
 * The chat and meet work it stands in for is done in memory by com.belrazo.sdk.InMemoryChatService.
 */
package com.belrazo.binder.sdk;

import android.os.Bundle;

/** Called when "invite" is tapped inside the SDK's chat screen. */
public interface InviteToChatCallback {
    void onInviteToChat(String chatSessionId, Bundle param);
}
