/*
 * Finds a working relay for a profile. The background step downloads the relays XML and collects
 * its "node" elements; the main-thread step starts one UUPollingTask handshake per "addr" host on
 * a five-thread pool. Nodes with id "-1" are skipped unless the URL helper has no uuid. bindIP
 * lets only the first success through to the license. countFailed reports an error only when
 * failures reach threadNum. Both are synchronized because polling callbacks run on worker threads.
 */
package cn.jalterex.uuspeed.task;

import android.os.AsyncTask;

import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.manager.UUTaskLicense;
import cn.jalterex.uuspeed.service.UUConnection;
import cn.jalterex.uuspeed.utils.UUUrlUtils;
import cn.jalterex.uuspeed.utils.UUUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UULoginTask extends AsyncTask<UUProfile, Void, NodeList> {
    UULicense<UUConnection> mUULicense;

    /**
     * Set by the first successful handshake; read and written only inside bindIP.
     */
    private boolean isBinded = false;
    private boolean isCertificate = false;
    /**
     * Together with threadNum, decides when every polled host has failed.
     */
    private int failedCount = 0;
    private int threadNum = 0;

    /**
     * Id of a node that is polled only when no uuid is known.
     */
    public static final String INIT = "-1";


    private UUUrlUtils uuUrlUtils;




    public static final String NODE = "node";
    public static final String ID = "id";
    public static final String ADDR = "addr";
    public static final String HOST = "host";

    public static final String TAG = "UULoginTask";

    public UULoginTask(UULicense uuLicense){
        this.mUULicense = uuLicense;
        this.failedCount = 0;
        this.threadNum =0;
    }


    @Override
    protected NodeList doInBackground(UUProfile... params) {
        NodeList nodeList = null;

        try{

            UUProfile uuProfile = params[0];
            // Kept for onPostExecute, which passes it to every polling task.
            isCertificate = uuProfile.isCertificate();

            // Kept as a field because onPostExecute reads its uuid to decide whether "-1" nodes
            // are included.
            uuUrlUtils = new UUUrlUtils(uuProfile.getServer(), uuProfile.getRealm());

            Request request = new Request.Builder()
                    .url(uuUrlUtils.constructRelaysUrl())
                    .get()
                    .addHeader("Charset", "utf-8")
                    .build();

            OkHttpClient client = UUUtils.getUnsafeOkHttpClient();
            Response response = client.newCall(request).execute();

            try {
            InputStream responseString = null;

            if(response.code() == 200){
                responseString = response.body().byteStream();
            }
            if(responseString != null){
                nodeList = UUUtils.pareseXML(responseString, NODE);
            }
            } finally {
                response.close();
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return nodeList;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(NodeList data) {
        if(data == null){
            mUULicense.error(null, new NullPointerException("无法获取数据"));
        }else{
            boolean isCheck = false;

            // A null uuid turns on check mode: every node, including id "-1", is polled, and each
            // polling task receives isCheck true.
            if(uuUrlUtils.getUuid() == null){
                isCheck = true;
            }

            // The first pass counts every host to be polled, so threadNum is final before any
            // callback can call countFailed. For example, nodes with 3 and 2 addr entries give
            // threadNum 5, and the error fires on the fifth failure. With no hosts nothing is
            // polled and neither callback fires.
            for(int i = 0 ; i < data.getLength() ; i++){
                Element node = (Element) data.item(i);
                if(!node.getAttribute(ID).equals(INIT) || isCheck) {
                    threadNum += node.getElementsByTagName(ADDR).getLength();
                }
            }

            // Five threads cap the number of concurrent handshakes; further hosts wait in the
            // queue.
            ExecutorService executorService = Executors.newFixedThreadPool(5);
            for(int i = 0 ; i < data.getLength() ; i++){
                Element node = (Element) data.item(i);
                if(!node.getAttribute(ID).equals(INIT) || isCheck) {
                    NodeList list = node.getElementsByTagName(ADDR);
                    for (int j = 0; j < list.getLength(); j++) {
                        Element addrNode = (Element) list.item(j);
                        String nodeIp = addrNode.getAttribute(HOST);
                        final boolean finalIsCheck = isCheck;
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                new UUPollingTask(new UUTaskLicense<UUConnection>() {
                                    @Override
                                    public void success(UUConnection connection) {
                                        // only the first successful relay is reported
                                        if(!bindIP()) {
                                            mUULicense.success(connection);
                                        }
                                    }

                                    @Override
                                    public void error(UUConnection connection, Exception e) {
                                        // report an error only once every relay has failed
                                        if(countFailed()) {
                                            e.printStackTrace();
                                            mUULicense.error(connection, e);
                                        }
                                    }
                                }, finalIsCheck, nodeIp, isCertificate).start();
                            }
                        });

                    }
                }
            }
            // shutdown lets queued polling jobs finish but accepts no new ones.
            executorService.shutdown();
        }
    }


    /**
     * Returns false only for the first caller and true afterwards, so exactly one success reaches
     * mUULicense.
     */
    protected synchronized boolean bindIP(){
        if(!isBinded){
            isBinded = true;
            return false;
        }else{
            return true;
        }
    }

    /**
     * Returns true once failedCount reaches threadNum; with threadNum 3, the first two failures
     * return false and the third returns true.
     */
    protected synchronized boolean countFailed(){
            failedCount++;
            if(threadNum <= failedCount){
                return true;
            }else{
                return false;
            }
    }
}
