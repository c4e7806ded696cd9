/*
 * Drives one participant's VoIP audio in a live session. initWith must run first to bind the SDK
 * and session interactor and to subscribe to host voice events. joinVoip then reads conference
 * settings from binder properties and joins through a lazily created media model. Media model
 * callbacks mark the component valid on join, report join and mute state to the server as JSON
 * requests, and update the self roster status. Mute, unmute and quit fail with error 260 until
 * that join callback fires. A reconnect tears the model down and rejoins with the remembered mute
 * state, and cleanup resets everything.
 */
package com.belrazo.meetsdk.audio;

import android.content.Context;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.internal.MxLogger;
import com.belrazo.util.OnServerLogListener;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.moxtra.MXAudioConfConfig;
import org.webrtc.moxtra.MXEdgeServerInfo;
import org.webrtc.moxtra.MXNetworkProxyInfo;
import org.webrtc.moxtra.MXRTCMediaModel;
import org.webrtc.moxtra.MXRTCMediaModelCallback;
import org.webrtc.moxtra.MXRosterNetwork;

public class AudioProviderImpl implements MxVoipProvider, MxComponent
{
    private static final String TAG = AudioProviderImpl.class.getSimpleName();

    /**
     * Used to create the media model and to supply the package name when joining.
     */
    private Context context;
    /**
     * Options for a single join. isMuted defaults to false, which joins unmuted. When true, the
     * join callback mutes audio and announces the join as muted.
     */
    public static class VoipConfig
    {
        public boolean isMuted;

        @Override
        public String toString() {
            // Printed in joinVoip's local and server logs.
            return "isMute=" + isMuted;
        }
    }

    /**
     * Created lazily by joinVoip and dropped by resetVoip. While it is null, isMuted reports a
     * valid component as unmuted.
     */
    private MXRTCMediaModel rtcMediaModel;
    private MxBinderSdk sdk;
    /**
     * Receives active speaker and quality updates. It survives resetVoip, so a reconnect rejoin
     * reuses it, and only cleanup clears it.
     */
    private VoipProvider.OnVoipEventListener eventListener;
    /**
     * One-shot: notifyVoipLeft fires it once and then clears it, so a caller who wants further
     * notices must set it again.
     */
    private OnVoipLeftListener leftListener;
    private LiveSessionInteractor sessionInteractor;
    private LiveSessionEvents liveSessionEvents;
    /**
     * Pending join options, read by the join callback. That callback clears them only when it has
     * applied a mute.
     */
    private VoipConfig joinConfig;
    /**
     * Set when the media join succeeds and not cleared by resetVoip, so onSessionReconnected knows
     * to rejoin.
     */
    private boolean isJoined;
    /**
     * Last mute state chosen through muteSelfImp or unmuteSelfImp, carried into the rejoin config
     * after a reconnect.
     */
    private boolean isSelfMuted;
    /**
     * Reused across joins: queryAudioConfInfo overwrites its fields and appends edge servers to it
     * before each join.
     */
    private MXAudioConfConfig audioConfConfig = new MXAudioConfConfig();
    private MXNetworkProxyInfo proxyInfo = new MXNetworkProxyInfo();
    /**
     * False until the media model reports a join, and false again after cleanup. It gates
     * quitVoip, muteSelf, unmuteSelf and isMuted.
     */
    private boolean componentValid = false;

    public AudioProviderImpl(Context context)
    {
        this.context = context;
    }

    @Override
    public boolean isComponentValid()
    {
        return componentValid;
    }

    @Override
    public void onSessionReconnecting() {
        // Drops the media model, sends LEAVE_AUDIO and sets the roster status to None. It keeps
        // isJoined, isSelfMuted and the listeners for the rejoin.
        resetVoip();
    }

    @Override
    public void onSessionReconnected() {
        // Rejoins only after an earlier successful join. The rejoin passes no callback, so its
        // outcome shows only through the listeners and the roster status.
        if (isJoined) {
            VoipConfig config = new VoipConfig();
            // Restores the user's last choice: muted before the drop means the rejoin mutes as
            // soon as it is joined.
            config.isMuted = isSelfMuted;
            joinVoip(config, eventListener, null);
        }
    }

    @Override
    public void onSessionReconnectingTimeout() {
        //ignore
    }

    @Override
    public void initWith(MxBinderSdk sdk, LiveSessionInteractor sessionInteractor)
    {
        MxLogger.d(TAG, "initWith sessionInteractor=" + sessionInteractor);
        this.sdk = sdk;
        this.sessionInteractor = sessionInteractor;
        // Events are subscribed for this session's binder id. initWith must come before joinVoip,
        // which uses sdk and sessionInteractor without null checks.
        this.liveSessionEvents = new LiveSessionEvents(sdk, sessionInteractor.getBinderId());
        liveSessionEvents.setOnVoiceEventCallback(new LiveSessionEvents.OnVoiceEventListener()
        {
            @Override
            public void onAudioConfStarted()
            {

            }

            @Override
            public void onAudioConfUpdated()
            {
                // A conference update is handled as a leave signalled to the left listener, which
                // quitVoip fires only while the component is valid.
                AudioProviderImpl.this.quitVoip(null);
            }

            @Override
            public void onAudioConfEnded()
            {
                MxLogger.w(TAG, "onAudioConfEnded");
                // Unlike the update path, this notifies without the componentValid check.
                notifyVoipLeft();
            }

            @Override
            public void onAudioMutedByHost()
            {
                MxLogger.d(TAG, "onAudioMutedByHost audio muted by host!");
                // Passing null means a host-driven mute reports its outcome only through logs.
                AudioProviderImpl.this.muteSelf(null);
            }

            @Override public void onAudioUnmutedByHost()
            {
                MxLogger.d(TAG, "onAudioMutedByHost audio unmuted by host!");
                AudioProviderImpl.this.unmuteSelf(null);
            }
        });

        liveSessionEvents.subscribeEvents();
    }

    @Override
    public void cleanup()
    {
        MxLogger.d(TAG, "cleanup");
        // Cleared first, so mute, unmute and quit calls made during or after cleanup fail with
        // error 260.
        componentValid = false;
        // resetVoip still needs sdk and sessionInteractor to send LEAVE_AUDIO and reset the
        // roster, so it runs before they are nulled.
        resetVoip();
        this.eventListener = null;

        if (liveSessionEvents != null) {
            liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }

        isJoined = false;
        isSelfMuted = false;
        sessionInteractor = null;
        sdk = null;
    }

    @Override
    public void postLogToServer(String msg)
    {
        // Falls back to a local warning when no interactor is bound, e.g. before initWith or after
        // cleanup.
        if (sessionInteractor != null) {
            sessionInteractor.postServerLog("AudioProviderImpl", msg);
        }
        else {
            MxLogger.w("AudioProviderImpl", msg);
        }
    }

    @Override
    public void setOnLeftListener(OnVoipLeftListener listener)
    {
        this.leftListener = listener;
    }

    public void joinVoip(VoipConfig cfg, VoipProvider.OnVoipEventListener listener, ApiCallback<Void> callback)
    {
        MxLogger.d(TAG, "joinVoip cfg=" + cfg + " callback=" + callback);
        // cfg must be non-null, because toString is called on it directly.
        postLogToServer("joinVoip cfg=" + cfg.toString());
        // Refreshes audioConfConfig from binder properties before the join, using the sdk and
        // sessionInteractor from initWith.
        queryAudioConfInfo();
        this.eventListener = listener;
        joinConfig = cfg;
        // An existing model is reused without calling setupRtcCallback again, so its callbacks
        // keep the ApiCallback captured when that model was created.
        if (rtcMediaModel == null)
        {
            try
            {
                if (MXRTCMediaModel.createInst(context))
                {
                    rtcMediaModel = MXRTCMediaModel.getInst();
                    // Callbacks are installed before joinAudioConference runs below, so they are
                    // in place for its results.
                    setupRtcCallback(callback);
                    rtcMediaModel.setOnServerLogListener(new OnServerLogListener()
                    {
                        @Override public void onOutputServerLog(int i, String s)
                        {
                            // Media engine log lines go to the server log, or to the local log
                            // when no interactor is bound.
                            postLogToServer(s);
                        }
                    });
                }
            } catch (MXRTCMediaModel.MXRTCExcpetion mxrtcExcpetion)
            {
                mxrtcExcpetion.printStackTrace();
            }
        }
        // createInst returning false or throwing leaves rtcMediaModel unset; the join then fails.
        if (rtcMediaModel == null)
        {
            if (callback != null)
            {
                callback.onFailed(SessionErrorImp.getError(1029, "Join voip failed because the media model could not be created"));
            }
            return;
        }
        // Only starts the join. The result arrives later through onACStreamStatusJoined or
        // onACStreamStatusError, which complete or fail the captured callback.
        rtcMediaModel.joinAudioConference(audioConfConfig, proxyInfo, context.getPackageName());
    }

    @Override
    public void quitVoip(ApiCallback<Void> callback)
    {
        MxLogger.d(TAG, "quitVoip mRtcMode=" + rtcMediaModel);
        // Before the first successful join, or after cleanup, this fails with error 260 and does
        // nothing else.
        if(!componentValid)
        {
            if (callback != null)
            {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            MxLogger.e(TAG, "quitVoip failed because of invalid component");
        }
        else
        {
            // Does not leave the media conference itself; it only fires the one-shot left listener
            // and then completes the callback.
            notifyVoipLeft();
            if (callback != null)
            {
                callback.onCompleted(null);
            }
        }
    }

    private void resetVoip()
    {
        if (rtcMediaModel != null)
        {
            // The SSRC is read for LEAVE_AUDIO before leaving, because the model it comes from is
            // discarded two lines later.
            sendJoinState(rtcMediaModel.getSSRC(), false, false);
            rtcMediaModel.leaveAudioConference();
            // Detaching the callback keeps late events from the discarded model out of this
            // provider's state.
            rtcMediaModel.setCallback(null);
            rtcMediaModel = null;
        }
        // Runs even when there is no model, so the roster shows no VoIP status after any reset.
        if (sessionInteractor != null)
        {
            ((SessionRoster) sessionInteractor.getMyRoster()).setSelfVoipStatus(Participant.VoipStatus.None);
        }
    }

    @Override
    public void muteSelf(ApiCallback<Void> callback)
    {
        MxLogger.w(TAG, "muteSelf callback=" + callback);
        postLogToServer("muteSelf");
        if(!componentValid)
        {
            if (callback != null)
            {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            MxLogger.e(TAG, "muteSelf failed because of invalid component");
        }
        else
        {
            // Without an interactor the mute is skipped, but the callback still completes.
            if (sessionInteractor != null)
            {
                muteSelfImp();
            }
            if (callback != null)
            {
                callback.onCompleted(null);
            }
        }
    }

    @Override
    public void unmuteSelf(ApiCallback<Void> callback)
    {
        MxLogger.w(TAG, "unmuteSelf");
        postLogToServer("unmuteSelf");
        if(!componentValid)
        {
            if (callback != null)
            {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            MxLogger.e(TAG, "unmuteSelf failed because of invalid component");
        }
        else
        {
            if (sessionInteractor != null)
            {
                unmuteSelfImp();
            }
            if (callback != null)
            {
                callback.onCompleted(null);
            }
        }
    }

    @Override
    public boolean isMuted()
    {
        // An invalid component is reported as muted. A valid component with no media model, e.g.
        // mid-reconnect, is reported as unmuted.
        if(!componentValid)
        {
            MxLogger.e(TAG, "isMuted failed because of invalid component");
            return true;
        }
        if (rtcMediaModel == null)
        {
            return false;
        }
        return rtcMediaModel.isMuted();
    }

    public void muteSelfImp()
    {
        // The flag and the MUTE request apply even with no media model, so a mute chosen while
        // disconnected is kept for the rejoin.
        if (rtcMediaModel != null)
        {
            rtcMediaModel.muteAudio();

            if (sessionInteractor != null)
            {
                ((SessionRoster) sessionInteractor.getMyRoster()).setSelfVoipStatus(
                        Participant.VoipStatus.Mute);
            }
        }
        isSelfMuted = true;
        // A null rosterId means no roster_id item is added to the request.
        sendMuteState(true, null, new ApiCallback<Void>()
        {
            @Override
            public void onCompleted(Void arg)
            {

            }

            @Override public void onFailed(SessionError error)
            {
                MxLogger.e(TAG, "Self mute status notify biz error and error message is " +
                        error.getErrorMessage());
            }
        });
    }

    private void unmuteSelfImp()
    {
        if (rtcMediaModel != null)
        {
            rtcMediaModel.unmuteAudio();
            if (sessionInteractor != null)
            {
                ((SessionRoster) sessionInteractor.getMyRoster()).setSelfVoipStatus(
                        Participant.VoipStatus.Unmute);
            }
        }
        // Set even with no media model, mirroring muteSelfImp, so the rejoin restores the unmuted
        // state.
        isSelfMuted = false;
        sendMuteState(false, null, new ApiCallback<Void>()
        {
            @Override
            public void onCompleted(Void arg)
            {

            }

            @Override public void onFailed(SessionError error)
            {
                MxLogger.e(TAG,
                        "Notify self unmute to biz server error and error is " + error.getErrorMessage());
            }
        });
    }

    private void queryAudioConfInfo()
    {

        // Each property is read from the session's binder with an empty second argument. Port
        // values are read as longs and narrowed to int.
        audioConfConfig.meetId = sdk.getPropertyStringValue(sessionInteractor.getBinderId(),
                "",
                "audio_conf_id");

        audioConfConfig.token = sdk.getPropertyStringValue(sessionInteractor.getBinderId(),
                "",
                "audio_conf_token");

        audioConfConfig.serverAddr = sdk.getPropertyStringValue(sessionInteractor.getBinderId(),
                "",
                "audio_conf_address");

        audioConfConfig.rosterId = sessionInteractor.getMyRoster().getParticipantId();

        audioConfConfig.udpPort = (int) sdk.getPropertyLongValue(sessionInteractor.getBinderId(),
                "",
                "audio_udp_port");

        audioConfConfig.tcpPort = (int) sdk.getPropertyLongValue(sessionInteractor.getBinderId(),
                "",
                "audio_tcp_port");

        // Parsed below as a JSON array of objects with availability_Zone, server_addr, port and
        // tcp_port. port maps to udpPort.
        String edgeServers = sdk.getPropertyStringValue(sessionInteractor.getBinderId(),
                "",
                "audio_edge_servers");

        audioConfConfig.zone = sdk.getPropertyStringValue(sessionInteractor.getBinderId(),

                "",

                "user_zone");

        MxLogger.d(TAG, "QueryAudioConfInfo and zone is " + audioConfConfig.zone);

        // Starts as an empty entry, so the log below prints one even when the array is empty or
        // fails to parse. Otherwise it ends as the last parsed entry.
        MXEdgeServerInfo edgeServerInfo = new MXEdgeServerInfo();
        // A JSONException stops parsing at the bad entry, and entries already added stay in
        // audioConfConfig. E.g. a bad third object leaves the first two.
        try
        {
            JSONArray array = new JSONArray(edgeServers);
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject obj = array.getJSONObject(i);
                edgeServerInfo = new MXEdgeServerInfo();
                edgeServerInfo.avaiabilityZone = obj.getString("availability_Zone");

                edgeServerInfo.serverAddr = obj.getString("server_addr");

                edgeServerInfo.udpPort = obj.getInt("port");

                edgeServerInfo.tcpPort = obj.getInt("tcp_port");
                audioConfConfig.addEdgeServer(edgeServerInfo);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        String msg = String.format("queryAudioConfInfo meetId=%s, serverAddr=%s, zone=%s, rosterId=%s edgeServer=%s",
                                    audioConfConfig.meetId, audioConfConfig.serverAddr, audioConfConfig.zone, audioConfConfig.rosterId, edgeServerInfo);
        MxLogger.d(TAG,msg);
        postLogToServer(msg);
    }

    private void setupRtcCallback(final ApiCallback<Void> callback)
    {
        // Guard for direct calls; joinVoip calls this only right after assigning the model.
        if (rtcMediaModel == null)
        {
            MxLogger.w(TAG, "<mRtcMode> cannot be null!");
            return;
        }

        rtcMediaModel.setCallback(new MXRTCMediaModelCallback()
        {
            @Override
            public void onACStreamActivedSpeakers(long[] speakers)
            {
                MxLogger.d(TAG, "");
                postLogToServer("onACStreamActivedSpeakers speakers=" + String.valueOf(speakers));
                // Updates are dropped until joinVoip supplies an event listener.
                if (speakers == null || speakers.length == 0 || eventListener == null)
                {
                    return;
                }

                ArrayList<Participant> activeSpeakers = new ArrayList<>();
                // Each SSRC becomes one entry, in the engine's order, through the interactor's
                // SSRC lookup.
                for (int i = 0; i < speakers.length; i++)
                {
                    Participant p = sessionInteractor.getParticipantBySSRC(speakers[i]);
                    activeSpeakers.add(p);
                }
                eventListener.onActiveSpeakers(AudioProviderImpl.this, activeSpeakers);
            }

            @Override
            public void onACStreamStatusJoined()
            {
                //if we joined VoIP conference successfully
                MxLogger.w(TAG, "onACStreamStatusJoined mJoinCfg= " + String.valueOf(joinConfig));
                postLogToServer("onACStreamStatusJoined");
                // These two flags are set only here, so every gated call depends on this callback
                // having fired.
                isJoined = true;
                componentValid = true;
                if (callback != null)
                {
                    callback.onCompleted(null);
                }

                // Example: joinVoip with isMuted true mutes here, sends JOIN_AUDIO with mute true
                // and shows Mute. Otherwise JOIN_AUDIO goes out with mute false and the roster
                // shows Unmute.
                if (joinConfig != null && joinConfig.isMuted)
                {
                    rtcMediaModel.muteAudio();
                    joinConfig = null;
                    sendJoinState(rtcMediaModel.getSSRC(), true, true);
                    if (sessionInteractor != null)
                    {
                        ((SessionRoster) sessionInteractor.getMyRoster()).setSelfVoipStatus(
                                Participant.VoipStatus.Mute);
                    }
                }
                else
                {
                    sendJoinState(rtcMediaModel.getSSRC(), true, false);
                    if (sessionInteractor != null)
                    {
                        ((SessionRoster) sessionInteractor.getMyRoster()).setSelfVoipStatus(
                                Participant.VoipStatus.Unmute);
                    }
                }
                MxLogger.d(TAG, "onACStreamStatusJoined");
            }

            @Override
            public void onACStreamStatusJoining()
            {
                MxLogger.d(TAG, "onACStreamStatusJoining");
            }

            @Override
            public void onACStreamStatusLeft()
            {
                //If we left VoIP conference
                MxLogger.d(TAG, "onACStreamStatusLeft");
                postLogToServer("onACStreamStatusLeft");
                // The left listener fires at most once; later leave or error callbacks find it
                // null until setOnLeftListener is called again.
                notifyVoipLeft();
            }

            @Override
            public void onACStreamStatusError(int err, int reason)
            {
                MxLogger.e(TAG, "onACStreamStatusError code=" + err + " codeType=" + reason);
                postLogToServer("onACStreamStatusError code=" + err + " codeType=" + reason);
                // Left is notified before the callback fails. The callback here is the one
                // captured when the model was created.
                notifyVoipLeft();
                if (callback != null)
                {
                    SessionError sessionError =  toSessionError(err, reason);
                    callback.onFailed(sessionError);
                }
            }

            @Override
            public void onACNetworkIndication(int connType, int latency, int loss)
            {
                MxLogger.d(TAG, "onACNetworkIndication connType= " + connType + " latency=" + latency + " lossRate=" + loss);
                postLogToServer("onACNetworkIndication connType=" + connType + " latency=" + latency + " lossRate=" + loss);
            }

            @Override
            public void onACDeviceVolumeLevel(long speaker, long mic)
            {
                MxLogger.d(TAG, "onACDeviceVolumeLevel speaker= " + speaker + " micphone=" + mic);
            }

            @Override public void onACRostersNetwork(MXRosterNetwork[] mxRosterNetworks)
            {
                MxLogger.d(TAG, "onACNetworkIndication mxRosterNetworks size= " + (mxRosterNetworks == null ? 0 : mxRosterNetworks.length));
                if(mxRosterNetworks != null && mxRosterNetworks.length > 0)
                {
                    ArrayList<VoipQualityData> lstParticipantsAudioQoS = new ArrayList<>();

                    for(int i = 0; i < mxRosterNetworks.length; i++)
                    {
                        VoipQualityData qos = new VoipQualityData();
                        // Rosters whose SSRC matches no participant are logged and skipped. The
                        // list can therefore be shorter than the input, or empty, and the listener
                        // is still called.
                        Participant participant = sessionInteractor.getParticipantBySSRC(mxRosterNetworks[i].ssrc);
                        if(participant != null) {
                            qos.participant = participant;
                            // The engine's quality value is mapped to VoipQuality through valueOf.
                            qos.quality = VoipQuality.valueOf(mxRosterNetworks[i].quality.getValue());
                            lstParticipantsAudioQoS.add(qos);
                        }
                        else{
                            MxLogger.e(TAG, "onACRostersNetwork can't find the participant! ssrc="+mxRosterNetworks[i].ssrc);
                        }
                    }

                    if(eventListener != null)
                    {
                        eventListener.onVoipQualityUpdated(AudioProviderImpl.this, lstParticipantsAudioQoS);
                    }
                }
            }
        });
    }

    private void sendMuteState(final boolean isMuted, String rosterId, final ApiCallback<Void> callback)
    {
        if (sdk == null || sessionInteractor == null)
        {
            MxLogger.w(TAG, "updateVoipMuteState(), <mSdk> or <mLiveSessionInteractor> cannot be null!");
            return;
        }

        // The type starts as UNMUTE and switches to MUTE when muting. The request targets this
        // session's binder and carries a fresh random request id.
        JsonRequest request = new JsonRequest("UNMUTE");
        if (isMuted)
        {
            request.setType("MUTE");
        }
        request.setObjectId(sessionInteractor.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        if (rosterId != null)
        {
            request.addDataItem("roster_id", rosterId);
        }

        MxLogger.d(TAG, "updateVoipMuteState(), request=" + request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener()
        {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId)
            {
                // Success completes the callback. A finished but unsuccessful response fails it
                // with the server's code and description. Any other response invokes neither.
                if (jsonResponse.isRequestSuccess())
                {
                    MxLogger.d(TAG, "onResponse updateWithEmail myVoipStatue isMuted=" + isMuted);
                    if (callback != null)
                    {
                        callback.onCompleted(null);
                    }
                }
                else if (jsonResponse.isRequestDone())
                {
                    MxLogger.e(TAG, "onResponse, fail to updateWithEmail my Voip state");
                    if (callback != null)
                    {
                        callback.onFailed(SessionErrorImp.getError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription()));
                    }
                }
            }
        });
    }

    private void sendJoinState(long ssrc, boolean isJoin, final boolean isMuted)
    {
        if (sdk == null || sessionInteractor == null)
        {
            MxLogger.w(TAG, "updateVoipConfState(), <mSdk> or <mLiveSessionInteractor> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("JOIN_AUDIO");
        if (!isJoin)
        {
            request.setType("LEAVE_AUDIO");
        }
        request.setObjectId(sessionInteractor.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        // isMuted and ssrc go into the request only for joins; LEAVE_AUDIO carries no data items.
        if (isJoin)
        {
            request.addDataItem("mute", isMuted);
            request.addDataItem("ssrc", ssrc);
        }

        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener()
        {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId)
            {
                // Responses are only logged, because join and leave reports have no caller to
                // notify.
                if (jsonResponse.isRequestSuccess())
                {
                    MxLogger.d(TAG, "onResponse updateWithEmail myVoipStatue isMuted=" + isMuted);
                }
                else if (jsonResponse.isRequestDone())
                {
                    MxLogger.e(TAG, "onResponse, fail to updateWithEmail my Voip state");
                }
            }
        });
    }

    private void notifyVoipLeft()
    {
        // Example: a leave callback followed by an error callback notifies the listener once, on
        // the leave.
        if (leftListener != null)
        {
            leftListener.onVoipLeft(this);
            leftListener = null;
        }
    }

    private SessionError toSessionError(int err, int reason)
    {
        SessionError ret = null;
        // Only reason 10 has specific mappings: err 31 gives 1027 and err 32 gives 1028. Any other
        // pair, e.g. err 31 with reason 4, falls through to 1029 with both numbers in the message,
        // here "31/4".
        if (reason == 10)
        {
            switch (err)
            {
                case 31:
                {
                    ret = SessionErrorImp.getError(1027);
                    break;
                }
                case 32:
                {
                    ret = SessionErrorImp.getError(1028);
                    break;
                }
                default:
                    break;
            }
        }

        if(ret == null)
        {
            ret = SessionErrorImp.getError(1029, "Join voip failed and error code/error type is " + err + "/" + reason);
        }
        return ret;
    }
}
