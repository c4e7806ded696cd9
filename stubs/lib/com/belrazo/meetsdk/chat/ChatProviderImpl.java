/*
 * Stand-in for com.belrazo.meetsdk.chat.ChatProviderImpl
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk.chat;

import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.internal.MxComponent;

public class ChatProviderImpl implements ChatProvider, MxComponent {
    public ChatProviderImpl(MxBinderSdk p0, LiveSessionInteractor p1) { }
    public void cleanup() { }
    public void joinChat(ChatProvider.OnChatEventListener p0, ApiCallback<Void> p1) { }
    public void setChatLeftListener(ChatProviderImpl.OnChatLeftListener p0) { }
    @Override
    public boolean isComponentValid() { return false; }
    @Override
    public void onSessionReconnected() { }
    @Override
    public void onSessionReconnecting() { }
    @Override
    public void onSessionReconnectingTimeout() { }
    @Override
    public void postLogToServer(String p0) { }
    public interface OnChatLeftListener {
        void onChatLeft();
    }
}
