/*
 * Logs in to an SM2 gateway by first fetching its relay list and then starting polling
 * connections. doInBackground reduces the server to a bare host, handshakes, queries
 * /relays-query, writes the reply to a "relay" file in the app's data directory and parses its
 * "node" elements. onPostExecute then picks a mode. With no UUID from UUUrlUtils it polls the main
 * server on one thread. Otherwise it starts an SM2PollingTask for every addr host of every node
 * whose id is not "-1", using a pool of five threads. The first attempt to succeed goes to the
 * license and later ones are released; an error goes out only after every started attempt has
 * failed.
 */
package cn.jalterex.uuspeed.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.jalterex.uuspeed.bean.SM2Profile;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.manager.UUTaskLicense;
import cn.jalterex.uuspeed.task.sm2.SM2Connection;
import cn.jalterex.uuspeed.task.sm2.SM2PollingTask;
import cn.jalterex.uuspeed.utils.UUUrlUtils;
import cn.jalterex.uuspeed.utils.UUUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GMLoginTask extends AsyncTask<SM2Profile, Void, NodeList> {

    /**
     * Set by the first successful attempt through bindIP, so only one connection ever reaches the
     * license.
     */
    private boolean isBinded;

    public static final String ID = "id";
    public static final String NODE = "node";
    public static final String ADDR = "addr";
    public static final String HOST = "host";
    public static final String INIT = "-1";

    /**
     * Static, so it holds the username of the most recent login across all instances.
     */
    public static String username = "";

    /**
     * Number of attempts that reported an error; countFailed compares it with threadNum.
     */
    private int failedCount;

    /**
     * Total attempts started, the sum of addr elements over all nodes that are used.
     */
    private int threadNum;

    /**
     * Created in doInBackground and read in onPostExecute, which relies on AsyncTask running
     * onPostExecute only after doInBackground returns.
     */
    private UUUrlUtils uuUrlUtils;

    private Context mContext;

    UULicense<SM2Connection> mUULicense;

    public static final String TAG = "GMLoginTask";

    public GMLoginTask(UULicense uuLicense,Context mContext) {

        this.isBinded = false;

        this.mUULicense = uuLicense;

        this.failedCount = 0;

        this.threadNum = 0;

        this.mContext = mContext;
    }

    @Override
    protected NodeList doInBackground(SM2Profile... params) {
        SM2Profile profile = params[0];
        username = profile.getUser().getUsername();
        uuUrlUtils = new UUUrlUtils(profile.getServer(),profile.getRealm());
        String sm2ip = uuUrlUtils.getServer();
        if (sm2ip.contains("https")){
            sm2ip = sm2ip.substring(8);
        }else if (sm2ip.contains("http")){
            sm2ip = sm2ip.substring(7);
        }
        // The cut happens only when the host ends in "/", and it removes everything from the first
        // "/": "a.b/" becomes "a.b", while "a.b/c" is left as is.
        if (sm2ip.endsWith("/")){
            sm2ip = sm2ip.substring(0,sm2ip.indexOf("/"));
        }

        SM2Connection sm2Connection = new SM2Connection(sm2ip,443,1);
        sm2Connection.getSslSocket().setRecvTimeout(30000);
        sm2Connection.getSslSocket().setSendTimeout(30000);

        NodeList data = null;

        if (!sm2Connection.handShake()){
            Log.d(TAG, "GMLoginTask handshake failed");
        }else {
            // The relay query uses the same handshaked connection; a null reply leaves data null,
            // which registered mode reports as an error.
            String relays =  sm2Connection.getRelay(sm2ip, "/" + "relays-query");
            if (relays != null){
                InputStream inputStream = new ByteArrayInputStream(relays.getBytes());
                // The reply is staged in a file because UUUtils.parseXMLFile reads from a path;
                // each login overwrites the file.
                String filepath = "/data/data/" + mContext.getPackageName() + "/relay";
                try {
                    File file = new File(filepath);
                    if (!file.exists()){
                        file.createNewFile();
                    }
                    OutputStream outputStream = new FileOutputStream(filepath);
                    try {
                        byte[] bytes = new byte[10*1024];
                        int len;
                        while((len = inputStream.read(bytes)) != -1){
                            outputStream.write(bytes,0,len);
                        }
                    } finally {
                        outputStream.close();
                    }

                }catch (FileNotFoundException e) {
                    e.printStackTrace();
                }catch (IOException e) {
                    e.printStackTrace();
                }
                NodeList nodeList = UUUtils.parseXMLFile(filepath, NODE);
                data = nodeList;

            }else {
                Log.d(TAG, "doInBackground: relays null, return null");
            }
        }

        sm2Connection.release();

        return data;

    }

    @Override
    protected void onPostExecute(final NodeList data) {

        // In registered mode isCheck stays false, so the isCheck test in the loop is false and
        // only nodes whose id differs from "-1" are used.
        boolean isCheck = false;

        // A null or empty UUID selects the unregistered path; the relay data is not used there.
        if (uuUrlUtils.getUuid() == null || uuUrlUtils.getUuid().equals("")) {

            Log.d(TAG,"not registered mode");

            /* 未注册 */
            isCheck = true;
            // connect SM2 Server
            String ip = uuUrlUtils.getServer();
            if (ip.contains("https")){
                ip = ip.substring(8);
            }else if (ip.contains("http")){
                ip = ip.substring(7);
            }
            if (ip.endsWith("/")){
                ip = ip.substring(0,ip.indexOf("/"));
            }

            // This single polling task passes success and error straight to the license, without
            // the bind or failure counting used by the registered path.
            Thread threadPolling = new Thread(new SM2PollingTask(new UUTaskLicense<SM2Connection>() {
                @Override
                public void success(SM2Connection license) {
                    mUULicense.success(license);
                }

                @Override
                public void error(SM2Connection error, Exception e) {
                    e.printStackTrace();
                    mUULicense.error(error, e);
                }
            }, isCheck, ip, false));

            try {
                threadPolling.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            threadPolling.start();

        } else {

            /* 已注册 */
            if (data != null) {

                Log.d(TAG,"registered mode, notelist not null");

                // At most five attempts run at once; extra hosts wait in the pool's queue.
                ExecutorService es = Executors.newFixedThreadPool(5);

                // bindIP and countFailed also lock on this object, so callbacks from attempts that
                // are already running wait until the loop ends. Without the lock, an early failure
                // could be compared against a partial threadNum and report an error too soon.
                synchronized (this) {
                for (int i = 0; i < data.getLength(); i++) {
                    Log.d(TAG,"i = " + String.valueOf(i));

                    Element node = (Element) data.item(i);

                    if (isCheck || !node.getAttribute(ID).equals(INIT)) {

                        NodeList ipNodes = node.getElementsByTagName(ADDR);
                        // For example, two usable nodes with 2 and 3 addr elements give threadNum
                        // 5.
                        threadNum = threadNum + ipNodes.getLength();
                        for (int j = 0; j < ipNodes.getLength(); j++) {
                            final String ip = ((Element) ipNodes.item(j)).getAttribute(HOST);

                            // Copied into a final local so the anonymous classes below can capture
                            // it.
                            final boolean finalIsCheck = isCheck;
                            es.execute(new Runnable() {
                                @Override
                                public void run() {

                                    new SM2PollingTask(new UUTaskLicense<SM2Connection>() {
                                        @Override
                                        public void success(SM2Connection license) {
                                            // already bind IP, A->B, pass
                                            // one thread is already success, and Disconnect other Connection.
                                            if (!bindIP()) {
                                                mUULicense.success(license);
                                            }else {
                                                license.release();
                                            }
                                        }

                                        @Override
                                        public void error(SM2Connection error, Exception e) {
                                            // Only the call that brings failedCount up to
                                            // threadNum reports; with five attempts, the first
                                            // four failures stay silent and the fifth calls error.
                                            if (countFailed()){
                                                e.printStackTrace();
                                                mUULicense.error(error,e);
                                            }

                                        }
                                    }, finalIsCheck, ip, false).start();
                                }
                            });

                        }
                    } else {
                        Log.d(TAG,"continue: ");
                        continue;
                    }

                }
                }
                // shutdown stops new submissions but lets queued and running attempts finish.
                es.shutdown();

            } else {
                Log.d(TAG,"registered mode, data null");
                // Registered mode needs relay nodes, so a missing relay list ends the login with
                // an error here.
                mUULicense.error(null, new Exception("获取relay信息失败"));
            }
        }

    }

    /**
     * is binded IP, A -> B.
     */
    protected synchronized boolean bindIP(){
        // The first caller gets false and marks the IP as bound; every later caller gets true and
        // releases its own connection.
        if (!isBinded){
            isBinded = true;
            return false;

        }else {
            return true;
        }
    }

    /**
     * Counts one failure and reports whether every started attempt has now failed, for example
     * returning true once failedCount reaches a threadNum of 3.
     */
    protected synchronized boolean countFailed(){
        failedCount = failedCount + 1;
        return (threadNum <= failedCount);
    }

}
