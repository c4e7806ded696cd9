/*
 * Runs an Android VPN that builds a tun interface from the tunnel settings held by UUManager and
 * relays IP packets between it and a remote tunnel socket. The socket is either a plain socket or
 * an SM2/GM SSL socket, chosen in onCreate from the manager's flags. onStartCommand calls
 * initConfig and then starts a work thread, which starts a sender thread and a receiver thread and
 * waits on them. The static volatile isExist flag is the shared stop signal for all loops: any
 * worker that fails sets it, and the work thread then closes the interface and calls stopSelf. The
 * manager's stop callback, onRevoke and onDestroy also set it.
 */
package cn.jalterex.uuspeed.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import cn.jalterex.uuspeed.bean.UUVpnResponse;
import cn.jalterex.uuspeed.bean.UUVpnRoute;
import cn.jalterex.uuspeed.manager.UUManager;
import cn.jalterex.uuspeed.manager.UUServiceLiscense;
import cn.jalterex.uuspeed.utils.UUUtils;

import com.jalterex.ssl.net.SSLSocket;
import com.jalterex.ssl.utils.SSLConstants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;

public class UUVpnService extends VpnService {
    /**
     * Takes its name from VpnService, not from this class, so log lines carry the framework class
     * name.
     */
    private static String TAG = VpnService.class.toString();
    private Thread work;
    private UUVpnResponse response;
    private ParcelFileDescriptor vpnInterface;
    private PendingIntent mConfigureIntent;
    private Thread receive;
    private Thread send;
    private javax.net.ssl.SSLSocket socket;
    /**
     * Shared by every instance and read by all three threads; onCreate is the only place that
     * clears it, so a new session needs a fresh service instance.
     */
    private static volatile boolean isExist = false;
    /**
     * A do-nothing callback that onDestroy swaps in for the one registered in onCreate, so later
     * manager stop requests no longer act on this instance.
     */
    private static final UUServiceLiscense NO_STOP = new UUServiceLiscense() {
        @Override
        public void stop() {
        }
    };
    private boolean isVoke = false;
    private SSLSocket SM2Socket;
    private UUManager mannager;
    /**
     * Millisecond time of the last frame written to the tunnel socket; the sender sends a
     * heartbeat when it is more than 2000 ms old.
     */
    private long lastSend = 0;
    /**
     * Set only by the manager's stop callback and cleared in initConfig; onDestroy posts its
     * "closed" message only when this is false.
     */
    private boolean isStopByUser;
    /**
     * ISSM2 or ISGM selects SM2Socket for all reads and writes; with both false the plain socket
     * is used.
     */
    private boolean ISSM2 = false;
    private boolean ISGM = false;

    @Override
    public void onCreate() {
        mannager = UUManager.getInstance();
        // ISSM2 takes precedence, then ISGM, and both take the SSL socket of the SM2 connection.
        // The socket must be picked here because initConfig protects it before the interface is
        // built.
        if (!mannager.ISSM2()) {
            if (mannager.ISGM()) {
                ISGM = true;
                SM2Socket = mannager.getSm2Connection().getSslSocket();
            } else {
                socket = mannager.getUuConnection().getSocket();
            }
        } else {
            ISSM2 = true;
            SM2Socket = mannager.getSm2Connection().getSslSocket();
        }
        response = mannager.getResponse();
        isExist = false;
        // Sets isExist before stopService so the loops exit and do not block on the interface
        // being closed; isStopByUser keeps onDestroy from posting its own message.
        mannager.setStopService(new UUServiceLiscense() {
            @Override
            public void stop() {
                // 释放Vpn连接
                isExist = true;
                stopService();
                isStopByUser = true;
                stopSelf();
            }
        });
    }

    /**
     * Called from the stop callback, onRevoke and the sender's finally block. It closes the
     * interface under the same monitor the workers use for their null check, so a worker cannot
     * open a stream on an interface that is being closed.
     */
    private void stopService() {
        if (send != null) {
            send.interrupt();
            send.checkAccess();
        }
        if (receive != null) receive.interrupt();
        if (work != null && !work.isInterrupted()) {
            work.interrupt();
        }
        try {
            synchronized (this) {
                if (vpnInterface != null) {
                    vpnInterface.close();
                    vpnInterface = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and establishes the VPN interface from the tunnel response. Any interface and worker
     * left from an earlier start are dropped first; onStartCommand does not come here while a
     * session runs.
     */
    protected void initConfig() throws IOException, PackageManager.NameNotFoundException {
        isStopByUser = false;
        // A start is refused in onStartCommand while the work thread is alive, so this cleanup
        // only meets leftovers from an earlier session.
        if (vpnInterface != null) {
            vpnInterface.close();
        }
        if (work != null) {
            work.interrupt();
            work = null;
        }

        // protect() keeps the tunnel's own connection outside the VPN, so its traffic is not
        // routed back into the interface it carries.
        if (!ISSM2 && !ISGM && !protect(socket)) {
            Log.d(TAG, "Cannot protect the tunnel");
            throw new IllegalStateException("Cannot protect the tunnel");
        }

        if ((ISSM2 || ISGM) && !protect(SM2Socket.getFd())) {
            Log.d(TAG, "Cannot protect the tunnel");
            throw new IllegalStateException("Cannot protect the tunnel");
        }

        // Configure a builder from the tunnel parameters.
        Builder builder = new Builder();
        // The builder's int argument is a prefix length, which is why each dotted mask goes
        // through UUUtils.parseMask.
        builder.addAddress(response.getTunnel().getAddr(), UUUtils.parseMask(response.getTunnel().getNetmask()));
        // A value of 1 sends all IPv4 traffic through the tunnel; any other value keeps only the
        // listed routes.
        if (1 == response.getTunnel().getDefault_gateway()) {
            builder.addRoute("0.0.0.0", 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            }
        }
        // The DNS field is a comma-separated list. With "a,b", each server gets a host route and
        // is set as a resolver, so lookups go through the tunnel even without a default route.
        if (response.getTunnel().getDns() != null&&!response.getTunnel().getDns().isEmpty()) {
            String[] dnss = response.getTunnel().getDns().split(",");
            for (String item : dnss) {
                builder.addRoute(item, UUUtils.parseMask("255.255.255.255"));
                builder.addDnsServer(item);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Non-blocking mode keeps the sender's read from waiting for a packet, so the same
            // loop can send heartbeats and apply its idle sleep.
            builder.setBlocking(false);
        }
        // An MTU of 0 in the response keeps the system default.
        if (response.getTunnel().getMtu() != 0) {
            builder.setMtu(response.getTunnel().getMtu());
        }

        if (response.getTunnel().getRoutes() != null) {
            for (UUVpnRoute route : response.getTunnel().getRoutes()) {
                builder.addRoute(route.getIp(), UUUtils.parseMask(route.getMask()));
            }
        }
        if (vpnInterface != null) vpnInterface.close();
        // The session label is the host or IP of the active transport. establish() returns null if
        // the app is not prepared; both workers then return early and the work thread stops the
        // service.
        if (!ISSM2 && !ISGM) {
            vpnInterface = builder.setSession(mannager.getUuConnection().getHost())
                    .setConfigureIntent(mConfigureIntent)
                    .establish();
        } else {
            vpnInterface = builder.setSession(mannager.getSm2Connection().getIp())
                    .setConfigureIntent(mConfigureIntent)
                    .establish();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while a session runs keeps it: the tunnel is this instance's, and the old
        // workers' cleanup would end a new session at once.
        if (work != null && work.isAlive()) {
            return START_NOT_STICKY;
        }
        try {
            // The success message is posted once the work thread is started, before any packet has
            // crossed the tunnel.
            initConfig();
            work = new Thread(new Runnable() {
                @Override
                public void run() {
                    runWorker();
                }
            });
            work.start();
            mannager.postToUI(1, "VPN连接成功");
        } catch (Exception e) {
            e.printStackTrace();
            mannager.postToUI(3, "启动VPN失败:" + e.getMessage());
        }
        return START_NOT_STICKY;
    }

    private void runWorker() {
        // Only isExist stops the worker loops; interrupting leftover threads does not end them.
        if (send != null) {
            send.interrupt();
        }
        if (receive != null) {
            receive.interrupt();
        }
        send = new Thread(new Runnable() {
            @Override
            public void run() {
                runSender();
            }
        });
        receive = new Thread(new Runnable() {
            @Override
            public void run() {
                runReceiver();
            }
        });
        send.start();
        receive.start();
        // Each worker sets isExist in its finally block, so when one ends the other leaves its
        // loop the next time it checks the flag, and both joins return.
        while (send.isAlive() && receive.isAlive() && !isExist) {
            try {
                send.join();
                receive.join();
            } catch (InterruptedException e) {
                // An interrupt during join re-interrupts this thread and loops back to the
                // condition check, which ends the loop once isExist is set.
                if (work != null) work.interrupt();
            }
        }
        send.interrupt();
        receive.interrupt();
        try {
            // Clears the interface under the lock and then calls stopSelf, which ends in
            // onDestroy.
            synchronized (this) {
                if (vpnInterface != null) {
                    vpnInterface.close();
                    vpnInterface = null;
                }
                stopSelf();
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    private void runSender() {
        // Locks against stopService so the interface cannot be closed between this null check and
        // the stream being opened.
        synchronized (this) {
            if (vpnInterface == null) {
                send.interrupt();
                return;
            }
        }
        FileInputStream in = new FileInputStream(vpnInterface.getFileDescriptor());
        // One buffer holds the raw IP packet and the other holds the framed copy for the socket.
        ByteBuffer dataPacket = ByteBuffer.allocate(32767);
        ByteBuffer ccPacket = ByteBuffer.allocate(32767);
        try {
            Log.i(TAG, "CCN VPN Sender Start...");

            int idleLoopCount = 0;
            lastSend = (new Date()).getTime();
            while (!isExist) {
                dataPacket.clear();
                // Reads into the backing array at offset 0; the buffer's position is unused and
                // the byte count goes on as length.
                int length = in.read(dataPacket.array());
                if (length > 0) {
                    Log.i(TAG, "OutGoing Packet:" + String.valueOf(length));
                    // Frames the packet into ccPacket and returns the framed length, which is the
                    // number of bytes written to the socket.
                    int totalLen = CCPacket.createCCPacketData(ccPacket, dataPacket, length);
                    Log.d(TAG, "send pack len:" + String.valueOf(totalLen) + ";data len:" + String.valueOf(length));
                    if (!ISSM2 && !ISGM) {
                        socket.getOutputStream().write(ccPacket.array(), 0, totalLen);
                        socket.getOutputStream().flush();
                    } else {
                        int msg = SM2Socket.write(ccPacket.array(), totalLen);
                        // The SM2 socket reports a full send buffer as SOCKET_ERROR_EAGIN; the
                        // same frame is written again in a tight loop until it is accepted or the
                        // session ends.
                        while (msg == SSLConstants.SOCKET_ERROR_EAGIN && !isExist) {
                            // 重试
                            msg = SM2Socket.write(ccPacket.array(), totalLen);
                        }
                        if (msg < 0) {
                            // EAGAIN is written again above until it is accepted or the session
                            // ends. Any other negative result ends the session for both workers.
                            if (msg == SSLConstants.SOCKET_ERROR_EAGIN) {
                                // 重试
                                continue;
                            } else {
                                isExist = true;
                            }
                        }
                    }
                    idleLoopCount = 0;
                    if (totalLen > 0)
                        mannager.addSendPacketsAndBytes(totalLen - 4, 1);
                    lastSend = (new Date()).getTime();
                }
                // Example: last write at 10000 ms and now 12001 ms gives 2001 > 2000, so a ping
                // frame is sent and lastSend is reset.
                if ((new Date()).getTime() - lastSend > 2000) {
                    // 心跳包
                    int pingLen = CCPacket.createCCPacketPing(ccPacket);
                    Log.d(TAG, "send ping len:" + String.valueOf(pingLen));
                    if (!ISSM2 && !ISGM) {
                        socket.getOutputStream().write(ccPacket.array(), 0, pingLen);
                        socket.getOutputStream().flush();
                    } else {
                        int msg = SM2Socket.write(ccPacket.array(), pingLen);
                        if (msg < 0) {
                            // A ping that meets EAGAIN skips the lastSend update, so the ping is
                            // tried again on the next pass.
                            if (msg == SSLConstants.SOCKET_ERROR_EAGIN) {
                                // 重试
                                continue;
                            } else {
                                isExist = true;
                            }
                        }
                    }
                    lastSend = (new Date()).getTime();
                }

                // After six passes in a row with no outgoing packet, the thread sleeps 200 ms. An
                // interrupt during the sleep is ignored, because only isExist ends the loop.
                if (++idleLoopCount > 5) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                    idleLoopCount = 0;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a closed socket or interface, ends the sender; the finally
            // block then stops the receiver through isExist and closes the interface through
            // stopService.
            Log.e(TAG, "CCNVpnService Exception in runSender:" + e.toString());
            send.interrupt();
        } finally {
            try {
                isExist = true;
                in.close();
                stopService();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "CCNVpnService Send stoped");
    }

    public void runReceiver() {
        // The same lock and null check as in the sender, for the same reason.
        synchronized (this) {
            if (vpnInterface == null) {
                receive.interrupt();
                return;
            }
        }
        FileOutputStream out = new FileOutputStream(vpnInterface.getFileDescriptor());
        ByteBuffer dataPacket = ByteBuffer.allocate(32767);
        ByteBuffer ccPacket = ByteBuffer.allocate(32767);
        try {
            Log.i(TAG, "CCN VPN Receiver Start...");
            int idleLoopCount = 0;
            int length = 0;
            while (!isExist) {
                dataPacket.clear();
                ccPacket.clear();
                // The plain socket's read blocks until data arrives; it returns -1 at end of
                // stream, which ends the session, while 0 only counts as an idle pass.
                if (!ISSM2 && !ISGM && !socket.isClosed()) {
                    if (isExist) {
                        socket.close();
                    }
                    length = socket.getInputStream().read(ccPacket.array());
                } else if (ISSM2 || ISGM) {
                    if (isExist) {
                        mannager.getSm2Connection().release();
                    }
                    // For the SM2 socket, EAGAIN means no data yet; 0 or any other negative result
                    // ends the session.
                    length = SM2Socket.read(ccPacket.array());
                }
                Log.d(TAG, "ReceiveData length:" + String.valueOf(length));
                if (length > 0) {
                    // Strips the framing from the received bytes; a frame that yields no payload
                    // is read and dropped without writing to the interface.
                    int dataLen = CCPacket.unPackDataLoad(ccPacket, dataPacket, length);
                    if (dataLen > 0) {
                        out.write(dataPacket.array(), 0, dataLen);
                        out.flush();
                        mannager.addReceivePacketsAndBytes(dataLen, 1);
                    }
                    idleLoopCount = 0;
                } else if (length < 0 && !ISSM2 && !ISGM) {
                    isExist = true;
                } else if (length <= 0 && (ISSM2 || ISGM)) {
                    if (length == SSLConstants.SOCKET_ERROR_EAGIN) {
                        // 重试
                        continue;
                    } else {
                        isExist = true;
                    }
                }

                if (++idleLoopCount > 5) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                    idleLoopCount = 0;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "CCNVpnService Exception in runReceiver:" + e.toString());
            receive.interrupt();
        } finally {
            try {
                // The receiver only closes its own stream; the work thread closes the interface
                // once both workers have ended.
                isExist = true;
                out.close();
            } catch (Exception e) {
            }
        }
        Log.i(TAG, "CCN VPN Receiver Stoped");
    }

    @Override
    public void onRevoke() {
        // The system calls this when the VPN permission is withdrawn; the same teardown as the
        // user stop runs, without setting isStopByUser.
        super.onRevoke();
        isExist = true;
        isVoke = true;
        stopService();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isExist = true;
        mannager.setStopService(NO_STOP);
        // Traffic counters are reset, so each session's statistics start from zero.
        mannager.clearPacketsAndBytes();
        // A stop that did not come through the manager's callback is reported to the UI with
        // status 2.
        if (!isStopByUser) {
            isVoke = false;
            mannager.postToUI(2, "VPN关闭");
        }
    }
}
