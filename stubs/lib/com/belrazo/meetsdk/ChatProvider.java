/*
 * Stand-in for com.belrazo.meetsdk.ChatProvider
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk;

import java.util.List;

public interface ChatProvider {
    public interface OnChatEventListener {
        void onReceiveMessages(ChatProvider p0, List<ChatMessage> p1);
    }
}
