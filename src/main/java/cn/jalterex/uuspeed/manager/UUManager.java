/*
 * Holds one shared VPN session and drives it through three login flows (plain, SM2 and GM), each
 * of which runs a login task and then a socket-login task on AsyncTask's thread pool. The results
 * land in shared fields (connection, response, status, mode flags), and the flow ends by asking a
 * main-looper Handler to start UUVpnService. All notifications to callers go through that one
 * Handler, keyed by an int stored under MSG_TYPE in each message's Bundle, so listener callbacks
 * run on the main thread. getInstance must run first, since it creates the Handler and the status
 * holder, and a profile must be set before any start call. The same object also passes realm, app,
 * user-check and PC-authorize requests on to their tasks, and builds TLS key and trust factories
 * from the profile's PEM data.
 */
package cn.jalterex.uuspeed.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.jalterex.uuspeed.bean.SM2Profile;
import cn.jalterex.uuspeed.bean.UUApp;
import cn.jalterex.uuspeed.bean.UUMotifyPasswordRequest;
import cn.jalterex.uuspeed.bean.UUMotifyPasswordResponse;
import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.bean.UURealm;
import cn.jalterex.uuspeed.bean.UUVpnResponse;
import cn.jalterex.uuspeed.bean.UUVpnStatus;
import cn.jalterex.uuspeed.bean.UUVpnTunnel;
import cn.jalterex.uuspeed.service.UUConnection;
import cn.jalterex.uuspeed.service.UUVpnService;
import cn.jalterex.uuspeed.task.GMCheckUserTask;
import cn.jalterex.uuspeed.task.GMGetAppsTask;
import cn.jalterex.uuspeed.task.GMGetRealmsTask;
import cn.jalterex.uuspeed.task.GMLoginTask;
import cn.jalterex.uuspeed.task.GMSocketLoginTask;
import cn.jalterex.uuspeed.task.ReConnectTask;
import cn.jalterex.uuspeed.task.UUAuthorizeForPCTask;
import cn.jalterex.uuspeed.task.UUCheckServiceTask;
import cn.jalterex.uuspeed.task.UUCheckUserTask;
import cn.jalterex.uuspeed.task.UUGetAppIconTask;
import cn.jalterex.uuspeed.task.UUGetAppsTask;
import cn.jalterex.uuspeed.task.UUGetRealmsV2Task;
import cn.jalterex.uuspeed.task.UULoginTask;
import cn.jalterex.uuspeed.task.UUMotifyPasswordTask;
import cn.jalterex.uuspeed.task.UUSocketLoginTask;
import cn.jalterex.uuspeed.task.sm2.SM2AuthorizeForPCTask;
import cn.jalterex.uuspeed.task.sm2.SM2CheckUserTask;
import cn.jalterex.uuspeed.task.sm2.SM2Connection;
import cn.jalterex.uuspeed.task.sm2.SM2GetAppsTask;
import cn.jalterex.uuspeed.task.sm2.SM2GetRealmsTask;
import cn.jalterex.uuspeed.task.sm2.SM2LoginTask;
import cn.jalterex.uuspeed.task.sm2.SM2SocketLoginTask;

import com.jalterex.ssl.SSLLibraryInitializer;
import com.jalterex.ssl.exceptions.SSLInitException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.openssl.PEMReader;

/**
 * Lazily created singleton. The private constructor does nothing; all setup happens in
 * getInstance.
 */
public class UUManager {

    /**
     * Public message types that callers may pass to postToUI. START_SUCCESS and START_FAILED drive
     * the start listener, and STATE_CHANGE also triggers reconnection.
     */
    public static final int START_SUCCESS           = 1;
    public static final int STATE_CHANGE            = 2;
    public static final int START_FAILED            = 3;

    /**
     * Internal message types, posted only from this class. They are read from the Bundle under
     * MSG_TYPE, not from Message.what.
     */
    private static final int SEND_PACKS_BYTES       = 4;
    private static final int RECEIVE_PACKS_BYTES    = 5;
    private static final int CLEAR_PACKS_BYTES      = 6;
    private static final int VPN_START_PROCESS      = 7;
    private static final int VPN_START_SERVICE      = 8;
    public static final int  STATE_CHANGE_FOR_NET   = 9;
    private static final int NOTIFICATION           = 10;

    /**
     * Bundle keys shared by every message this class posts to the Handler.
     */
    private static final String MSG_TYPE            = "MSG_TYPE";
    private static final String MSG_STR             = "MSG_STR";

    /**
     * Bundle keys for the traffic counters. getPacketsAndBytes reuses them as its map keys.
     */
    private static final String SEND_BYTES          = "SEND_BYTES";
    private static final String SEND_PACKS          = "SEND_PACKS";
    private static final String RECEIVE_BYTES       = "RECEIVE_BYTES";
    private static final String RECEIVE_PACKS       = "RECEIVE_PACKS";

    /**
     * Bundle keys for VPN_START_PROCESS messages, which carry a status text and a progress number
     * (20, 50 or 80).
     */
    private static final String VPN_ON_PROGRESS      = "VPN_ON_PROGRESS";
    private static final String VPN_ON_STATUS        = "VPN_ON_STATUS";

    /**
     * Values for the status field. start methods only proceed on CLOSED; START_SUCCESS sets
     * RUNNING; stop sets STOPING and later CLOSED.
     */
    private static final String VPN_STATUS_STARTING = "STARTING";
    private static final String VPN_STATUS_RUNNING  = "RUNNING";
    private static final String VPN_STATUS_STOPING  = "STOPING";
    private static final String VPN_STATUS_CLOSED   = "CLOSED";

    /**
     * Reconnect budget shared by all sessions. replayTimes counts rescheduled attempts, is reset
     * by start, startWithGM and START_SUCCESS, and sockDisconnected stops retrying once it reaches
     * replayLimit.
     */
    private static int replayLimit = 5;
    private static int replayTimes = 0;
    /**
     * Value setSM2Profile returns when the SSL library init throws.
     */
    private static int INIT_SM2_FAILED = -1;

    /**
     * Built from the plain profile's PEM certificates, either eagerly in setUUProfile or lazily by
     * their getters. A built factory is kept until a later successful rebuild.
     */
    private TrustManagerFactory trustManagerFactory;
    private KeyManagerFactory keyManagerFactory;


    /**
     * Static so that the anonymous handler in getInstance and the task callbacks can post without
     * a reference to the instance. It is null until getInstance has run.
     */
    private static Handler handler;

    /**
     * Set by a successful plain login or reconnect. getStatus reads its host in plain mode, and
     * sockDisconnected reconnects to that host.
     */
    private UUConnection uuConnection;

    /**
     * Set by a successful SM2 or GM login. getStatus reports its IP when either mode flag is set.
     */
    private SM2Connection sm2Connection;

    /**
     * Socket-login result from whichever flow succeeded last. getStatus exposes its tunnel as the
     * config.
     */
    private UUVpnResponse response;
    /**
     * Listeners registered by callers. The Handler checks each one for null before use, so a
     * missing listener just drops that notification.
     */
    private UUProcessLicense processLicense;
    private UUStartServiceLicense<Boolean> startServiceLicense;
    private UUStopServiceLicense<Boolean> stopServiceLicense;
    private UUServiceLiscense stopService;
    /**
     * Set by each start method; the VPN_START_SERVICE case starts the service with it. A reconnect
     * that succeeds before any start has run would have no context here.
     */
    private Context context;

    private static  UUManager instance;

    /**
     * Running traffic totals since the last clearPacketsAndBytes. They are ints, so a total wraps
     * to negative past 2147483647.
     */
    private int     sendBytes = 0;
    private int     receiveBytes = 0;
    private int     sendPacks = 0;
    private int     receivePacks = 0;

    private UUPackageChageLiscense sendLiscense;
    private UUPackageChageLiscense receiveLiscense;

    /**
     * Starts as the same literal as VPN_STATUS_CLOSED, so the first start call passes the CLOSED
     * check.
     */
    private String  status = "CLOSED";

    /**
     * Single shared status object, created in getInstance and refilled on every getStatus call.
     */
    private static UUVpnStatus vpnStatus;

    private UUProfile uuProfile;
    private SM2Profile sm2Profile;

    /**
     * Created on the first disconnect and reused for every scheduled reconnect attempt.
     */
    private Timer  timer;

    /**
     * Kept so that a new start or stop can cancel a login still in flight.
     */
    private UULoginTask uuLoginTask;

    //是否是国密登陆
    private boolean ISSM2 = false;
    /**
     * Mode flag set by startWithGM. It is cleared only by start or setISGM, so it can stay set
     * beside ISSM2.
     */
    private boolean ISGM = false;

    private UUManager(){
    }

    /**
     * Refills the shared vpnStatus and returns that same object, so callers holding it see later
     * calls' values too. The profile follows ISSM2 alone, so GM mode reports uuProfile unless
     * ISSM2 is also set.
     */
    public UUVpnStatus getStatus() {
        vpnStatus.setStatus(status);
        if(ISSM2){
            vpnStatus.setProfile(sm2Profile);
        } else {
            vpnStatus.setProfile(uuProfile);
        }
        // With no socket-login response yet, a fresh empty tunnel is used so that the host can
        // still be set on it below.
        vpnStatus.setConfig(response != null ? response.getTunnel() : new UUVpnTunnel());
        vpnStatus.setStart_time(startTime);
        vpnStatus.setClock_time(clockTime);

        // Host selection: plain mode (both flags clear) with a connection uses its host, either
        // SM2/GM flag with an SM2 connection uses its IP, and every other case gets an empty host.
        if(getUuConnection() != null && !ISSM2 && !ISGM){
            vpnStatus.getConfig().setHost(getUuConnection().getHost());
        } else if((getSm2Connection() != null && ISSM2) || (getSm2Connection() != null && ISGM)){
            vpnStatus.getConfig().setHost(getSm2Connection().getIp());
        }else {
            vpnStatus.getConfig().setHost("");
        }

        return vpnStatus;
    }

    private GMLoginTask gmLoginTask; //国密登陆

    private SM2LoginTask sm2LoginTask; //国密登陆

    /**
     * Wall-clock and elapsedRealtime readings taken when START_SUCCESS arrives with a listener
     * present; both stay 0 until then.
     */
    private Long startTime = 0L;
    private Long clockTime = 0L;


    public void setStartTime(Long startTime){
        this.startTime = startTime;
    }

    public void setClockTime(Long clockTime){
        this.clockTime = clockTime;
    }

    public void setStatus(String status){
        this.status = status;
    }

    /**
     * The first call sets up the singleton, the status holder and the Handler. Later calls only
     * return the instance.
     */
    public static UUManager getInstance(){
        if(instance == null){
            // Turns off the SNI extension for JSSE connections in the whole process, before any
            // task opens a socket.
            System.setProperty("jsse.enableSNIExtension", "false");
            instance = new UUManager();
            vpnStatus = new UUVpnStatus();
            // Bound to the main looper, so every listener callback below runs on the UI thread
            // whichever thread posted the message.
            handler = new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    // MSG_STR is absent for most types and comes out null then. Only STATE_CHANGE,
                    // START_FAILED and STATE_CHANGE_FOR_NET use it.
                    String msgStr = msg.getData().getString(MSG_STR);
                    int msgType = msg.getData().getInt(MSG_TYPE);
                    switch (msgType){
                        case START_SUCCESS:
                            // A successful start resets the reconnect budget even when no listener
                            // is registered. The RUNNING status and the timestamps, however, are
                            // set only when a listener exists.
                            replayTimes = 0;
                            if(instance.getStartServiceLicense() != null){
                                instance.setStatus(VPN_STATUS_RUNNING);
                                instance.getStartServiceLicense().success(true);
                                instance.setStartTime(new Date().getTime());
                                instance.setClockTime(SystemClock.elapsedRealtime());
                            }
                            break;
                        // Unlike START_SUCCESS and START_FAILED, this sets CLOSED even without a
                        // listener, so the RUNNING check in sockDisconnected lets a reconnect be
                        // scheduled.
                        case STATE_CHANGE:
                            instance.setStatus(VPN_STATUS_CLOSED);
                            if(instance.getStartServiceLicense() != null){
                                instance.getStartServiceLicense().stateChange(true,msgStr);
                            }
                            // Posted only when the service ends without a stop by the user: the
                            // tunnel was lost, so reconnect.
                            instance.sockDisconnected();
                            break;
                        // Failures from any login or socket-login step end here. MSG_STR carries
                        // the step's prefix plus the exception message.
                        case START_FAILED:
                            if(instance.getStartServiceLicense() != null){
                                instance.setStatus(VPN_STATUS_CLOSED);
                                instance.getStartServiceLicense().error(true,new Exception(msgStr));
                            }
                            break;
                        // The Bundle holds running totals, not deltas, so listeners get the
                        // current sum each time.
                        case SEND_PACKS_BYTES :
                            int sendBytes = msg.getData().getInt(SEND_BYTES);
                            int sendPacks = msg.getData().getInt(SEND_PACKS);
                            if(instance.getSendLiscense() != null){
                                instance.getSendLiscense().changed(sendBytes,sendPacks);
                            }
                            break;
                        case RECEIVE_PACKS_BYTES :
                            int receiveBytes = msg.getData().getInt(RECEIVE_BYTES);
                            int receivePacks = msg.getData().getInt(RECEIVE_PACKS);
                            if(instance.getReceiveLiscense() != null){
                                instance.getReceiveLiscense().changed(receiveBytes,receivePacks);
                            }
                            break;
                        case CLEAR_PACKS_BYTES :
                            if(instance.getSendLiscense() != null){
                                instance.getSendLiscense().clear();
                            }
                            if(instance.getReceiveLiscense() != null){
                                instance.getReceiveLiscense().clear();
                            }
                            break;
                        // Progress sent by the start flows: 20 at start, 50 after login, 80 before
                        // the service starts (GM sends 20, 20, 50).
                        case VPN_START_PROCESS:
                            String msgInfo = msg.getData().getString(VPN_ON_STATUS);
                            int msgProcess = msg.getData().getInt(VPN_ON_PROGRESS);
                            if(instance.getProcessLicense() != null){
                                instance.getProcessLicense().onProcess(msgInfo,msgProcess);
                            }
                            break;
                        // Also reached after a successful reconnect, which reuses instance.context
                        // from the last start call.
                        case VPN_START_SERVICE:
                            Intent intent = new Intent(instance.context, UUVpnService.class);
                            instance.context.startService(intent);
                            break;
                        // Reports a network state change without reconnecting, and leaves status
                        // untouched when no start listener is set.
                        case STATE_CHANGE_FOR_NET:
                            if(instance.getStartServiceLicense() != null){
                                instance.setStatus(VPN_STATUS_CLOSED);
                                instance.getStartServiceLicense().stateChange(true,msgStr);
                            }
                            break;
                        // Sent by sockDisconnected once the reconnect budget is used up.
                        case NOTIFICATION:
                            if(instance.notification != null){
                                instance.notification.notificatoin();
                            }
                    }
                }
            };
        }
        return instance;
    }

    /**
     * Schedules a reconnect to the current plain connection's host 2000 ms from now. It retries
     * through the error callback until replayTimes reaches replayLimit. If every attempt fails,
     * the first try plus five retries run, and the sixth error posts NOTIFICATION.
     */
    public void sockDisconnected() {
        // One Timer serves every attempt, so later attempts queue on the same timer thread.
        if(timer == null) {
            timer = new Timer();
        }
        // A RUNNING session needs no reconnect. Callers from STATE_CHANGE have already set CLOSED,
        // so they pass this check.
        if(!getStatus().getStatus().equals(VPN_STATUS_RUNNING)){
            // The profile and context captured here are the values held at scheduling time; the
            // attempt fires 2000 ms later.
            timer.schedule(new ReConnectTask(uuConnection.getHost(), new UUTaskLicense(){

                @Override
                public void success(Object success) {
                    super.success(success);
                    // The reconnect result replaces the stored connection, then the service is
                    // restarted through the Handler so that the start runs on the main thread.
                    uuConnection = (UUConnection) success;
                    Message startsevice = new Message();
                    Bundle startservicedata = new Bundle();
                    startservicedata.putInt(MSG_TYPE, VPN_START_SERVICE);
                    startsevice.setData(startservicedata);
                    UUManager.handler.sendMessage(startsevice);
                }

                @Override
                public void error(Object error, Exception e) {
                    super.error(error, e);
                    Log.e("count", "" + replayTimes);
                    if(replayTimes < replayLimit){
                        sockDisconnected();
                        replayTimes ++;
                    } else {
                        Message notification = new Message();
                        Bundle notice = new Bundle();
                        notice.putInt(MSG_TYPE, NOTIFICATION);
                        notification.setData(notice);
                        UUManager.handler.sendMessage(notification);
                    }
                }
            }, uuProfile, context), 2000);
        }
    }

    /**
     * Lets other components post a typed message with text to the Handler, for example
     * START_SUCCESS or STATE_CHANGE, so that the listeners are called on the main thread.
     */
    public void postToUI(int msgType, String msgStr){
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt(MSG_TYPE, msgType);
        bundle.putString(MSG_STR, msgStr);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Stores the plain profile. For certificate profiles it builds both TLS factories at once,
     * client keys first. An exception is only printed, and any factory it did not reach keeps its
     * earlier value.
     */
    public void setUUProfile(UUProfile uuProfile) {
        this.uuProfile = uuProfile;
        if(uuProfile.isCertificate()){
            try {
                initKeyManagerFactory();
                initTrustManagerFactory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the SM2 profile and initialises the SSL library. It returns whatever init() returns,
     * or INIT_SM2_FAILED (-1) if init throws SSLInitException.
     */
    public int setSM2Profile(SM2Profile profile){
        this.sm2Profile = profile;
        try {
            return SSLLibraryInitializer.getInstance().init();
        } catch (SSLInitException e) {
            e.printStackTrace();
            return INIT_SM2_FAILED;
        }
    }

    private static String TAG = "UUManager";

    /**
     * Plain-mode start: login task, then socket login over the returned connection, then the
     * service start. Each step reports progress, and any failure posts START_FAILED.
     */
    public void start(Context context,final UUStartServiceLicense<Boolean> license){
        // Clears both mode flags so that getStatus and the service treat this session as plain.
        this.ISSM2 = false;
        this.ISGM = false;
        Log.d(TAG, "start(normal)");
        replayTimes = 0;
        this.context = context;
        this.startServiceLicense = license;
        // With no profile, the listener gets an error at once, while status stays as it was.
        if(this.uuProfile == null) {
            Log.d(TAG, "start(normal): uuProfile null");
            license.error(true,new NullPointerException("配置出错"));
        } else{
            // Only a CLOSED session starts. A call while STARTING, RUNNING or STOPING returns with
            // no callback at all.
            if(status == VPN_STATUS_CLOSED) {
                // Cancels a login left over from an earlier attempt, so that its callbacks are
                // less likely to overwrite this session's fields.
                if(uuLoginTask != null && !uuLoginTask.isCancelled()){
                    uuLoginTask.cancel(true);
                }
                // STARTING blocks a second start until START_SUCCESS, START_FAILED, a state change
                // or stop moves the status on.
                setStatus(VPN_STATUS_STARTING);
                Message message = new Message();
                Bundle data = new Bundle();
                data.putInt(MSG_TYPE, VPN_START_PROCESS);
                data.putInt(VPN_ON_PROGRESS, 20);
                data.putString(VPN_ON_STATUS, "开始连接VPN");
                message.setData(data);
                handler.sendMessage(message);

                uuLoginTask = new UULoginTask(new UULicense<UUConnection>() {
                    @Override
                    public void success(UUConnection success) {

                        Message message = new Message();
                        Bundle data = new Bundle();
                        data.putInt(MSG_TYPE, VPN_START_PROCESS);
                        data.putInt(VPN_ON_PROGRESS, 50);
                        data.putString(VPN_ON_STATUS, "正在连接...");
                        message.setData(data);
                        handler.sendMessage(message);

                        // The connection is stored before the socket login, so getStatus can
                        // report its host while the service is still starting.
                        uuConnection = success;
                        // The socket login runs as a separate task on the thread pool, given the
                        // fresh connection.
                        new UUSocketLoginTask(uuProfile, new UUTaskLicense<UUVpnResponse>() {
                            @Override
                            public void success(UUVpnResponse success) {
                                response = success;
                                Message message = new Message();
                                Bundle data = new Bundle();
                                data.putInt(MSG_TYPE, VPN_START_PROCESS);
                                data.putInt(VPN_ON_PROGRESS, 80);
                                data.putString(VPN_ON_STATUS, "启动服务...");
                                message.setData(data);
                                handler.sendMessage(message);

                                // The service is started through the Handler, not directly, so the
                                // start happens on the main thread.
                                Message startsevice = new Message();
                                Bundle startservicedata = new Bundle();
                                startservicedata.putInt(MSG_TYPE, VPN_START_SERVICE);
                                startsevice.setData(startservicedata);
                                UUManager.handler.sendMessage(startsevice);
                            }

                            @Override
                            public void error(UUVpnResponse error, Exception e) {
                                Message startFailed = new Message();
                                Bundle startFailedData = new Bundle();
                                startFailedData.putInt(MSG_TYPE, START_FAILED);
                                startFailedData.putString(MSG_STR, "安全通道建立异常：" + e.getMessage());
                                startFailed.setData(startFailedData);
                                UUManager.handler.sendMessage(startFailed);
                            }
                        }, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uuConnection);
                    }

                    // Login failure: no usable connection was obtained.
                    @Override
                    public void error(UUConnection error, Exception e) {
                        Message startFailed = new Message();
                        Bundle startFailedData = new Bundle();
                        startFailedData.putInt(MSG_TYPE, START_FAILED);
                        startFailedData.putString(MSG_STR,"轮询可用relay失败：" + e.getMessage());
                        startFailed.setData(startFailedData);
                        handler.sendMessage(startFailed);
                    }
                });
                // Executed on the thread pool so that login is not queued behind tasks started
                // with plain execute().
                uuLoginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uuProfile);
            }
        }
    }

    /**
     * GM-mode start over the SM2 profile. It follows the same steps as start but uses the GM
     * tasks, and reports 20, 20 and 50 as progress.
     */
    public void startWithGM(Context context,final UUStartServiceLicense<Boolean> license){
        // Only ISGM is set here; ISSM2 keeps its earlier value, and getStatus picks the reported
        // profile by ISSM2.
        this.ISGM = true;
        replayTimes = 0;
        this.context = context;
        this.startServiceLicense = license;
        // GM mode needs the SM2 profile set through setSM2Profile.
        if(this.sm2Profile == null) {
            license.error(true,new NullPointerException("配置出错"));
        } else{
            if(status == VPN_STATUS_CLOSED) {
                if(gmLoginTask != null && !gmLoginTask.isCancelled()){
                    gmLoginTask.cancel(true);
                }
                setStatus(VPN_STATUS_STARTING);
                Message message = new Message();
                Bundle data = new Bundle();
                data.putInt(MSG_TYPE, VPN_START_PROCESS);
                data.putInt(VPN_ON_PROGRESS, 20);
                data.putString(VPN_ON_STATUS, "开始连接VPN");
                message.setData(data);
                handler.sendMessage(message);

                // Unlike SM2LoginTask, the GM login and socket-login tasks also receive the
                // context.
                gmLoginTask = new GMLoginTask(new UULicense<SM2Connection>() {
                    @Override
                    public void success(SM2Connection success) {

                        Message message = new Message();
                        Bundle data = new Bundle();
                        data.putInt(MSG_TYPE, VPN_START_PROCESS);
                        data.putInt(VPN_ON_PROGRESS, 20);
                        data.putString(VPN_ON_STATUS, "开始连接VPN");
                        message.setData(data);
                        handler.sendMessage(message);

                        sm2Connection = success;
                        new GMSocketLoginTask(sm2Profile, new UUTaskLicense<UUVpnResponse>() {
                            @Override
                            public void success(UUVpnResponse success) {
                                response = success;
                                Message message = new Message();
                                Bundle data = new Bundle();
                                data.putInt(MSG_TYPE, VPN_START_PROCESS);
                                data.putInt(VPN_ON_PROGRESS, 50);
                                data.putString(VPN_ON_STATUS, "正在连接...");
                                message.setData(data);
                                handler.sendMessage(message);

                                Message startsevice = new Message();
                                Bundle startservicedata = new Bundle();
                                startservicedata.putInt(MSG_TYPE, VPN_START_SERVICE);
                                startsevice.setData(startservicedata);
                                UUManager.handler.sendMessage(startsevice);
                            }

                            @Override
                            public void error(UUVpnResponse error, Exception e) {
                                Message startFailed = new Message();
                                Bundle startFailedData = new Bundle();
                                startFailedData.putInt(MSG_TYPE, START_FAILED);
                                startFailedData.putString(MSG_STR, "安全通道建立异常：" + e.getMessage());
                                startFailed.setData(startFailedData);
                                UUManager.handler.sendMessage(startFailed);
                            }
                        }, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sm2Connection);
                    }

                    @Override
                    public void error(SM2Connection error, Exception e) {
                        Message startFailed = new Message();
                        Bundle startFailedData = new Bundle();
                        startFailedData.putInt(MSG_TYPE, START_FAILED);
                        startFailedData.putString(MSG_STR,"轮询可用relay失败：" + e.getMessage());
                        startFailed.setData(startFailedData);
                        handler.sendMessage(startFailed);
                    }
                }, context);
                gmLoginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sm2Profile);
            }
        }
    }

    /**
     * Returns the token stored under the key AuthToken in the private preferences file of the same
     * name, or an empty string if it was never stored.
     */
    public String getAuthToken(Context context) {
        SharedPreferences preferences =  context.getSharedPreferences("AuthToken",Context.MODE_PRIVATE);
        String authToken = preferences.getString("AuthToken","");
        return authToken;
    }

    /**
     * SM2-mode start, with the same 20/50/80 steps as start. It sets ISSM2 only and, unlike the
     * other starts, does not reset replayTimes.
     */
    public void startWithSM2(Context context,final UUStartServiceLicense<Boolean> license){
        this.ISSM2 = true;
        this.context = context;
        this.startServiceLicense = license;
        if(this.sm2Profile == null) {
            license.error(true,new NullPointerException("配置出错"));
        } else{
            if(status == VPN_STATUS_CLOSED) {
                if(sm2LoginTask != null && !sm2LoginTask.isCancelled()){
                    sm2LoginTask.cancel(true);
                }
                setStatus(VPN_STATUS_STARTING);
                Message message = new Message();
                Bundle data = new Bundle();
                data.putInt(MSG_TYPE, VPN_START_PROCESS);
                data.putInt(VPN_ON_PROGRESS, 20);
                data.putString(VPN_ON_STATUS, "开始连接VPN");
                message.setData(data);
                handler.sendMessage(message);

                sm2LoginTask = new SM2LoginTask(new UULicense<SM2Connection>() {
                    @Override
                    public void success(SM2Connection success) {

                        Message message = new Message();
                        Bundle data = new Bundle();
                        data.putInt(MSG_TYPE, VPN_START_PROCESS);
                        data.putInt(VPN_ON_PROGRESS, 50);
                        data.putString(VPN_ON_STATUS, "正在连接...");
                        message.setData(data);
                        handler.sendMessage(message);

                        sm2Connection = success;
                        new SM2SocketLoginTask(sm2Profile, new UUTaskLicense<UUVpnResponse>() {
                            @Override
                            public void success(UUVpnResponse success) {
                                response = success;
                                Message message = new Message();
                                Bundle data = new Bundle();
                                data.putInt(MSG_TYPE, VPN_START_PROCESS);
                                data.putInt(VPN_ON_PROGRESS, 80);
                                data.putString(VPN_ON_STATUS, "启动服务...");
                                message.setData(data);
                                handler.sendMessage(message);

                                Message startsevice = new Message();
                                Bundle startservicedata = new Bundle();
                                startservicedata.putInt(MSG_TYPE, VPN_START_SERVICE);
                                startsevice.setData(startservicedata);
                                UUManager.handler.sendMessage(startsevice);
                            }

                            @Override
                            public void error(UUVpnResponse error, Exception e) {
                                Message startFailed = new Message();
                                Bundle startFailedData = new Bundle();
                                startFailedData.putInt(MSG_TYPE, START_FAILED);
                                startFailedData.putString(MSG_STR, "安全通道建立异常：" + e.getMessage());
                                startFailed.setData(startFailedData);
                                UUManager.handler.sendMessage(startFailed);
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sm2Connection);
                    }

                    @Override
                    public void error(SM2Connection error, Exception e) {
                        Message startFailed = new Message();
                        Bundle startFailedData = new Bundle();
                        startFailedData.putInt(MSG_TYPE, START_FAILED);
                        startFailedData.putString(MSG_STR,"轮询可用relay失败：" + e.getMessage());
                        startFailed.setData(startFailedData);
                        UUManager.handler.sendMessage(startFailed);
                    }
                });
                sm2LoginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sm2Profile);
            }
        }
    }

    /**
     * Stop sequence: mark STOPING, cancel every login task, ask the registered service stopper to
     * stop, then run UUCheckServiceTask, whose callbacks set CLOSED.
     */
    public void stop(UUStopServiceLicense license){
        setStatus(VPN_STATUS_STOPING);
        stopServiceLicense = license;
        // Cancels all three login tasks whatever the current mode is, so a start in progress in
        // any mode is aborted.
        if(gmLoginTask != null){
            gmLoginTask.cancel(true);
        }
        if(sm2LoginTask != null){
            sm2LoginTask.cancel(true);
        }
        if(uuLoginTask != null){
            uuLoginTask.cancel(true);
        }
        // Without a registered stopper, the listener gets an error here, but the service check
        // below still runs and may also report.
        if(stopService != null){
            stopService.stop();
        } else {
            stopServiceLicense.error(true);
        }
        // Uses plain execute(), so this check queues on AsyncTask's serial executor. Only its
        // callbacks return the status to CLOSED.
        new UUCheckServiceTask(new UULicense<Boolean>() {
            @Override
            public void success(Boolean success) {
                // The listener learns the check result before the status is set to CLOSED.
                stopServiceLicense.success(success);
                setStatus(VPN_STATUS_CLOSED);
            }

            @Override
            public void error(Boolean error, Exception e) {
                stopServiceLicense.equals(error);
                setStatus(VPN_STATUS_CLOSED);
            }
        }, context).execute();
    }

    public UUVpnResponse getResponse() {
        return response;
    }

    public UUProcessLicense getProcessLicense(){
        return processLicense;
    }

    /**
     * Called from the Handler when the reconnect budget runs out; a null value skips the call.
     */
    private UUNotification notification;

    /**
     * Replaces any earlier progress listener; only one is kept.
     */
    public void addProcessLicense(UUProcessLicense<String> processLicense){
        this.processLicense = processLicense;
    }

    /**
     * Registered by the service side so that stop can end it. Without it, stop reports an error at
     * once.
     */
    public void setStopService(UUServiceLiscense stopService){
        this.stopService = stopService;
    }

    public UUConnection getUuConnection() {
        return uuConnection;
    }

    public UUStartServiceLicense<Boolean> getStartServiceLicense() {
        return startServiceLicense;
    }

    public UUStopServiceLicense<Boolean> getStopServiceLicense() {
        return stopServiceLicense;
    }

    /**
     * Resets all four totals and tells both traffic listeners to clear, through the Handler.
     */
    public void clearPacketsAndBytes(){
        sendPacks = 0;
        sendBytes = 0;
        receivePacks = 0;
        receiveBytes = 0;
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt(MSG_TYPE, CLEAR_PACKS_BYTES);
        message.setData(data);
        handler.sendMessage(message);
    }

    /**
     * Snapshot of the current totals in a new map, keyed by the same constants used in the
     * messages.
     */
    public Map<String, Integer> getPacketsAndBytes(){
        Map<String,Integer> data = new HashMap<String, Integer>();
        data.put(SEND_BYTES, sendBytes);
        data.put(SEND_PACKS, sendPacks);
        data.put(RECEIVE_BYTES, receiveBytes);
        data.put(RECEIVE_PACKS, receivePacks);
        return data;
    }

    /**
     * Adds this batch to the send totals and posts the new totals. For example, two calls with
     * (1500, 1) post (1500, 1) and then (3000, 2).
     */
    public void addSendPacketsAndBytes(int bytes, int packets){
        sendBytes += bytes;
        sendPacks += packets;
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt(MSG_TYPE, SEND_PACKS_BYTES);
        data.putInt(SEND_BYTES, sendBytes);
        data.putInt(SEND_PACKS, sendPacks);
        message.setData(data);
        handler.sendMessage(message);
    }

    /**
     * Same accumulation as addSendPacketsAndBytes, for the receive totals and listener.
     */
    public void addReceivePacketsAndBytes(int bytes, int packets){
        receiveBytes += bytes;
        receivePacks += packets;
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt(MSG_TYPE, RECEIVE_PACKS_BYTES);
        data.putInt(RECEIVE_BYTES, receiveBytes);
        data.putInt(RECEIVE_PACKS, receivePacks);
        message.setData(data);
        handler.sendMessage(message);
    }

    public UUPackageChageLiscense getSendLiscense() {
        return sendLiscense;
    }

    /**
     * Replaces any earlier send listener; only one is kept.
     */
    public void addSendLiscense(UUPackageChageLiscense sendLiscense) {
        this.sendLiscense = sendLiscense;
    }

    public UUPackageChageLiscense getReceiveLiscense() {
        return receiveLiscense;
    }

    public void addReceiveLiscense(UUPackageChageLiscense receiveLiscense) {
        this.receiveLiscense = receiveLiscense;
    }

    /**
     * A null or blank server fails at once with a NullPointerException in the callback. Otherwise
     * the realm list comes from UUGetRealmsV2Task on the serial executor.
     */
    public void getRealms(UULicense<List<UURealm>> license, String server){
        if(server == null || server.trim().equals("")){
            license.error(null,new NullPointerException());
            return;
        }

        new UUGetRealmsV2Task(license).execute(server);
    }

    /**
     * Takes the server from the profile. A null profile or a blank server returns with no callback
     * at all, unlike getRealms.
     */
    public void getRealmsWithSM2(UULicense<List<UURealm>> license,SM2Profile sm2Profile){
        String server = null;
        if(sm2Profile != null){
            server = sm2Profile.getServer();
        }
        if(server == null || server.trim().equals("")){
            return;
        }

        new SM2GetRealmsTask(license).execute(sm2Profile);
    }

    /**
     * A null or blank server returns silently with no callback.
     */
    public void getRealmsWithGM(UULicense<List<UURealm>> license,String server){
        if(server == null || server.trim().equals("")){
            return;
        }

        new GMGetRealmsTask(license).execute(server);
    }

    /**
     * The NonNull annotation only documents the contract; nothing here checks the server before
     * the task runs.
     */
    public void motifyPassword(UULicense<UUMotifyPasswordResponse> license,
                               @NonNull  String server,
                               UUMotifyPasswordRequest request,
                               Context context){
        UUMotifyPasswordTask task = new UUMotifyPasswordTask(license, request,context);
        task.execute(server);
    }

    /**
     * Runs with plain execute(), so it queues behind other serially executed tasks.
     */
    public void getAppIcons(UULicense<byte[]> license,String server){
        UUGetAppIconTask task = new UUGetAppIconTask(license);
        task.execute(server);
    }

    /**
     * A null profile gets an immediate error callback instead of starting a task.
     */
    public void getApps(UULicense<List<UUApp>> license,UUProfile profile,Context context){
        if(profile != null) {
            UUGetAppsTask task = new UUGetAppsTask(license, context);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,profile);
        } else{
            license.error(null,new NullPointerException());
        }

    }

    /**
     * Uses the stored SM2 profile, not a parameter. A null profile gets an error callback.
     */
    public void getAppsWithGM(final UULicense<List<UUApp>> license, Context context) {
        SM2Profile sm2Profile = getSm2Profile();
        if(sm2Profile != null){
            GMGetAppsTask task = new GMGetAppsTask(license, context);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sm2Profile);
        }else {
            Log.d(TAG, "getAppsWithGM: SM2Profile null");
            license.error(null, new NullPointerException());
        }
    }

    public void getAppsWithSM2(final UULicense<List<UUApp>> license,Context context){
        SM2Profile sm2Profile = getSm2Profile();
        if(sm2Profile != null){
            SM2GetAppsTask task = new SM2GetAppsTask(license, context);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,sm2Profile);
        }else {
            license.error(null,new NullPointerException());
        }
    }

    /**
     * Needs the plain profile. When it is missing, the listener gets an empty string with the
     * error.
     */
    public void authorizeForPC(String clientId, UULicense<String> listener, Context context) {
        if(getUuProfile() == null){
            listener.error("", new NullPointerException());
        }else {
            UUAuthorizeForPCTask uuAuthorizeForPCTask = new UUAuthorizeForPCTask(listener,context,clientId);
            uuAuthorizeForPCTask.execute(getUuProfile());
        }
    }

    /**
     * Passes the stored SM2 profile to the task without a null check.
     */
    public void authorizeForPCWithSM2(String clientId , UULicense<String> listener, Context context) {
        SM2AuthorizeForPCTask sm2AuthorizeForPCTask = new SM2AuthorizeForPCTask(listener,context,clientId);
        sm2AuthorizeForPCTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,getSm2Profile());
    }

    /**
     * A null profile reports error value 0; realmFlags is passed through to the task unchanged.
     */
    public void checkUser(UULicense<Integer> license, UUProfile profile, Context mcontext, int realmFlags){
        if(profile != null){
            UUCheckUserTask task = new UUCheckUserTask(license,mcontext,realmFlags);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,profile);
        }else {
            license.error(0,new NullPointerException());
        }
    }

    /**
     * Checks the user against the stored SM2 profile with the GM task. A missing profile reports
     * false.
     */
    public void checkUserWithGM(UULicense<Boolean> license, Context mcontext){
        SM2Profile profile = getSm2Profile();
        if(profile != null){
            GMCheckUserTask task = new GMCheckUserTask(license,mcontext);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,profile);
        }else {
            license.error(false,new NullPointerException());
        }
    }

    /**
     * Same as checkUserWithGM, but runs the SM2 task.
     */
    public void checkUserWithSM2(UULicense<Boolean> license, Context mcontext){
        SM2Profile profile = getSm2Profile();
        if(profile != null){
            SM2CheckUserTask task = new SM2CheckUserTask(license,mcontext);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,profile);
        }else {
            license.error(false,new NullPointerException());
        }
    }

    public UUProfile getUuProfile() {
        return uuProfile;
    }

    /**
     * Builds a trust store holding just the profile's PEM server certificate. TLS connections
     * built on this factory then trust only that certificate.
     */
    private void initTrustManagerFactory() throws IOException, KeyStoreException, CertificateException, NoSuchAlgorithmException {
        // Closing this reader also closes the stream the profile returned, so building again needs
        // the getter to supply a new stream.
        PEMReader cacertfile = new PEMReader(new InputStreamReader(getUuProfile().getServerCertificate()));
        // The PEM must decode to a certificate; any other object fails this cast with
        // ClassCastException.
        X509Certificate serverCertificate = (X509Certificate) cacertfile.readObject();
        cacertfile.close();
        // Loading with null creates an empty in-memory BKS store; nothing is read from or saved to
        // disk.
        KeyStore ksKeys = KeyStore.getInstance("BKS");
        ksKeys.load(null,null);
        KeyStore.TrustedCertificateEntry trustedEntry = new KeyStore.TrustedCertificateEntry(serverCertificate);
        ksKeys.setEntry("server", trustedEntry, null);

        // The factory is replaced only after the store is built, so a failure above leaves the
        // earlier factory in place.
        trustManagerFactory = TrustManagerFactory.getInstance("X509");
        trustManagerFactory.init(ksKeys);
    }

    /**
     * Builds a BKS key store holding the client private key and certificate from the profile's PEM
     * data, for client authentication.
     */
    private void initKeyManagerFactory() throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
        PEMReader clientcertfile = new PEMReader(new InputStreamReader(getUuProfile().getClientCertificate()));
        X509Certificate clientCertificate = (X509Certificate) clientcertfile.readObject();
        clientcertfile.close();
        PEMReader keys = new PEMReader(new InputStreamReader(getUuProfile().getPriveteKey()));
        // The key PEM must decode to a full key pair; only its private half is stored.
        KeyPair keyPair = (KeyPair) keys.readObject();
        KeyStore ksKeys = KeyStore.getInstance("BKS");
        ksKeys.load(null,null);
        keys.close();

        // The chain is just the client certificate. The entry takes an empty password (a key
        // entry needs one), and the init below must pass the same.
        KeyStore.PrivateKeyEntry privateKeyEntry = new KeyStore.PrivateKeyEntry(keyPair.getPrivate(),new Certificate[]{clientCertificate});
        ksKeys.setEntry("client",privateKeyEntry,new KeyStore.PasswordProtection(new char[0]));

        // Uses the platform default key manager algorithm, with the same empty password the entry
        // was stored under.
        keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(ksKeys, new char[0]);
    }

    /**
     * Lazy getter. It builds from the current plain profile on first use and throws whatever
     * parsing or key-store error that build hits.
     */
    public TrustManagerFactory getTrustManagerFactory() throws GeneralSecurityException, IOException {
        if(trustManagerFactory == null){
            initTrustManagerFactory();
        }
        return trustManagerFactory;
    }

    /**
     * Lazy getter. It builds from the current plain profile's client certificate and key when no
     * factory exists yet.
     */
    public KeyManagerFactory getKeyManagerFactory() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, UnrecoverableKeyException, InvalidKeySpecException {
        if(keyManagerFactory == null) {
            initKeyManagerFactory();
        }
        return keyManagerFactory;
    }

    public SM2Connection getSm2Connection(){
        return sm2Connection;
    }

    public void setSm2Connection(SM2Connection sm2Connection){
        this.sm2Connection = sm2Connection;
    }

    public SM2Profile getSm2Profile(){
        return sm2Profile;
    }

    /**
     * Mode flags read by getStatus and by code outside this class; both can be true at once.
     */
    public boolean ISSM2(){
        return ISSM2;
    }

    public boolean ISGM(){
        return ISGM;
    }

    /**
     * Setters that change the mode flags directly, without running any start flow.
     */
    public void setISSM2(boolean ISSM2){
        this.ISSM2 = ISSM2;
    }

    public void setISGM(boolean ISGM){
        this.ISGM = ISGM;
    }

    public UUNotification getNotification(){
        return notification;
    }

    public void setNotification(UUNotification notification){
        this.notification = notification;
    }

    /**
     * Sets the status straight to CLOSED with no listener call, which lets the next start pass its
     * CLOSED check.
     */
    public void setCloseStatus(){
        this.status = VPN_STATUS_CLOSED;
    }

}
