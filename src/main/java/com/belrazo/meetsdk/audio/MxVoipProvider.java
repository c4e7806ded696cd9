/*
 * Extends VoipProvider with lifecycle hooks: bind an SDK and session before use, release them in
 * cleanup, and register a listener for leaving VoIP.
 */
package com.belrazo.meetsdk.audio;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.VoipProvider;

public interface MxVoipProvider extends VoipProvider
{
    public interface OnVoipLeftListener
    {
        void onVoipLeft(@NonNull VoipProvider audioProvider);
    }

    void initWith(MxBinderSdk sdk, LiveSessionInteractor sessionInteractor);

    void cleanup();

    void setOnLeftListener(OnVoipLeftListener listener);
}
