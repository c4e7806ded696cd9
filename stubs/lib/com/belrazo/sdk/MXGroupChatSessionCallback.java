/*
 * Part of the stand-in for the Belrazo chat SDK's public API (no registry here serves the SDK).
 * The chat and meet work it stands in for is done in memory by com.belrazo.sdk.InMemoryChatService.
 */
package com.belrazo.sdk;

/** Changes to the chat and meet sessions; called on the main thread. */
public interface MXGroupChatSessionCallback {
    void onGroupChatSessionCreated(MXGroupChatSession session);

    void onGroupChatSessionUpdated(MXGroupChatSession session);

    void onGroupChatSessionDeleted(MXGroupChatSession session);
}
