/*
 * Finds a reachable relay for an SM2 login and hands the open connection to a UULicense.
 * doInBackground strips the scheme and trailing slash from the profile's server, handshakes,
 * fetches the relay XML, writes it to a file and parses its node elements. onPostExecute then
 * takes one of two paths: with no uuid it polls the server itself, and otherwise it probes every
 * addr host of the eligible nodes in parallel. The isBinded, threadNum and failedCount fields are
 * guarded by the task's monitor. They make the first successful handshake win and report an error
 * only after every probe has failed.
 */
package cn.jalterex.uuspeed.task.sm2;

import android.os.AsyncTask;
import android.util.Log;

import cn.jalterex.uuspeed.bean.SM2Profile;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.manager.UUTaskLicense;
import cn.jalterex.uuspeed.utils.UUUrlUtils;
import cn.jalterex.uuspeed.utils.UUUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SM2LoginTask extends AsyncTask<SM2Profile, Void, NodeList> {
    public static final String TAG = "SM2LoginTask";
    public static final String ID = "id";
    public static final String NODE = "node";
    public static final String HOST = "host";
    public static final String ADDR = "addr";


    /**
     * Node id that is skipped in registered mode unless isCheck is set.
     */
    public static final String INIT = "-1";

    public static String username = "";
    private UUUrlUtils uuUrlUtils;
    UULicense<SM2Connection> mUULicense;
    /**
     * Set by the first successful probe, so later successes see true and release their connection.
     */
    private boolean isBinded = false;

    /**
     * Compared with threadNum, the number of addr probes launched, to detect that all of them have
     * failed.
     */
    private int failedCount = 0;
    private int threadNum = 0;


    public SM2LoginTask(UULicense uuLicense){
        this.mUULicense=uuLicense;
    }

    @Override
    protected NodeList doInBackground(SM2Profile... params) {
        SM2Profile uuProfile = params[0];
        uuUrlUtils = new UUUrlUtils(uuProfile.getServer(),uuProfile.getRealm());
        // Without a uuid no relay list is fetched, and onPostExecute then takes the unregistered
        // path.
        if (uuUrlUtils.getUuid() == null){
            return null;
        }else {
            String ipStr=uuUrlUtils.getServer();
            if(uuUrlUtils.getServer().contains("https")){
                ipStr=ipStr.substring(8);
            }else if (uuUrlUtils.getServer().contains("http")){
                ipStr=ipStr.substring(7);
            }
            if(ipStr.endsWith("/")){
                // The cut is made at the first slash, so any path after the host is dropped as
                // well.
                ipStr=ipStr.substring(0,ipStr.indexOf("/"));
            }

            final SM2Connection sfnConn=new SM2Connection(ipStr,443);

            sfnConn.getSslSocket().setRecvTimeout(30*1000);
            sfnConn.getSslSocket().setSendTimeout(30*1000);

            if(!sfnConn.handShake()){
                Log.d(TAG,"GMLoginTask handshake failed");
                sfnConn.release();
                return null;
            }

            String result = sfnConn.getRelay(ipStr, "/relays-query");
            // The relay-query connection is closed here, and each probe later opens its own
            // connection.
            sfnConn.release();

            if(result!=null){
                // getBytes uses the platform default charset to turn the XML text into bytes.
                InputStream is = new ByteArrayInputStream(result.getBytes());
                try {
                    // The relay XML is copied to a fixed file and then parsed from that file.
                    // Write errors are logged and no relay list is returned.
                    OutputStream os=new FileOutputStream("/data/data/cn.jalterex.cloudconnect/relay.txt");
                    try {
                    byte[] buf=new byte[1024*10];
                    int len;
                    while ((len=is.read(buf))!=-1){
                        os.write(buf,0,len);
                    }
                    } finally {
                        os.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                // Returns the elements named node from the file that was just written.
                return UUUtils.parseXMLFile("/data/data/cn.jalterex.cloudconnect/relay.txt",NODE);
            }else {
                Log.d(TAG, "doInBackground: relays null, return null");
                return null;
            }


        }
    }

    @Override
    protected void onPostExecute(NodeList data) {
        String ipStr;
        boolean isCheck = false;

        // An empty uuid also counts as unregistered here, although doInBackground only checked for
        // null.
        if (uuUrlUtils.getUuid() == null || uuUrlUtils.getUuid().equals("")){
            //若无注册文件存在，则进行一个ping包
            Log.d(TAG,"not registered mode");
            // isCheck is true only on this path, so the registered path below always skips nodes
            // whose id is -1.
            isCheck = true;
            ipStr=uuUrlUtils.getServer();
            if(uuUrlUtils.getServer().contains("https")){
                ipStr=ipStr.substring(8);
            }else if (uuUrlUtils.getServer().contains("http")){
                ipStr=ipStr.substring(7);
            }
            if(ipStr.endsWith("/")){
                ipStr=ipStr.substring(0,ipStr.indexOf("/"));
            }
            // These callbacks run on the polling thread, not on the main thread.
            Thread threadPolling = new Thread(new SM2PollingTask(new UUTaskLicense<SM2Connection>() {
                @Override
                public void success(final SM2Connection success) {
                    mUULicense.success(success);
                }

                @Override
                public void error(SM2Connection error, final Exception e) {
                    e.printStackTrace();
                    mUULicense.error(error,e);
                }
            },isCheck,ipStr, true));

            try {
                threadPolling.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            threadPolling.start();

        }else {
            if(data!=null) {
                Log.d(TAG,"registered mode, notelist not null");
                Log.d(TAG, "data.getLength() = " + data.getLength());

                // At most five probes handshake at the same time, and the rest wait in the pool's
                // queue.
                ExecutorService executorService = Executors.newFixedThreadPool(5);

                // countFailed waits on this lock until every address has been counted.
                synchronized (this) {
                for (int i = 0; i < data.getLength(); ++i) {

                    Element nodeElement = (Element) data.item(i);
                    if (isCheck || !(nodeElement.getAttribute(ID).equals(INIT))) {
                        NodeList addrList = nodeElement.getElementsByTagName(ADDR);
                        // threadNum grows while the lock is held. For example, two nodes with
                        // three addresses each bring it to 6, and only the sixth failure reports
                        // an error.
                        threadNum = threadNum + addrList.getLength();
                        for (int j = 0; j < addrList.getLength(); ++j) {
                            Element addrElement = (Element) addrList.item(j);
                            final String hostStr = addrElement.getAttribute(HOST);
                            // Copied into a final local so the anonymous runnable can capture it.
                            final boolean finalIsCheck = isCheck;
                            executorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // start() runs the probe synchronously on the pool thread, so
                                    // these callbacks execute there.
                                    new SM2PollingTask(new UUTaskLicense<SM2Connection>() {
                                        @Override
                                        public void success(SM2Connection result) {
                                            // only the first relay that answers is used, later ones are closed
                                            if(!bindIP()) {
                                                mUULicense.success(result);
                                            } else {
                                                // A losing probe closes its connection, so only the
                                                // winner's stays open.
                                                result.release();
                                            }
                                        }

                                        @Override
                                        public void error(final SM2Connection result, Exception e) {
                                            // Successes never increment failedCount, so once any
                                            // probe wins, the error is never reported. Otherwise
                                            // only the failure that brings failedCount up to
                                            // threadNum reports.
                                            if(countFailed()) {
                                                e.printStackTrace();
                                                mUULicense.error(result,e);
                                            }
                                        }
                                    }, finalIsCheck ,hostStr, true).start();
                                }
                            });
                        }
                    }
                }
                }
                // shutdown lets queued probes finish but accepts no new tasks.
                executorService.shutdown();


            }else {
                Log.d(TAG,"registered mode, data null");
                // In registered mode, a missing relay list fails at once without any probing.
                mUULicense.error(null, new Exception("获取relay信息失败"));
            }
        }
    }

    /**
     * Returns false only to the first caller. Synchronizing on the task keeps two concurrent
     * probes from both winning.
     */
    protected synchronized boolean bindIP(){
        if(!isBinded){
            isBinded = true;
            return false;
        }else {
            return true;
        }
    }

    // true once every relay address has failed
    protected synchronized boolean countFailed(){
        failedCount++;
        if(threadNum<=failedCount){
            return true;
        }else {
            return false;
        }
    }

}
