/*
 * Downloads one URL into a file under a storage directory and reports progress to an
 * AppDownloadInterface. run() creates the directory, removes any earlier copy of the file and then
 * calls onStart and setTotalSize. It copies the stream in chunks of up to 4096 bytes and calls
 * onProgress each time the percentage gains more than three points. It ends with onError for each
 * failure, or with onFinished when none was recorded. abort() only sets a flag that the loop
 * checks before each read, and the partial file of an aborted run is deleted during cleanup.
 */
package cn.jalterex.cloudconnect.download;

import cn.jalterex.cloudconnect.conment.Conment;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AppDownloadRunable implements Runnable {
    private String storage_path;
    private String download_url;
    private String fileName;
    /**
     * Set only by abort(); the copy loop checks it before each read and cleanup checks it to
     * decide whether to remove the partial file.
     */
    private boolean isAborted;
    private boolean isError;
    private boolean isFinished;
    private final static int BUFFER_SIZE = 4096;
    private AppDownloadInterface appDownloadInterface;
    public AppDownloadRunable(@Nullable String storage_path, @Nullable AppDownloadInterface appDownloadInterface, @Nullable String fileName, String download_url){
        isAborted = false;
        isError = false;
        isFinished = false;
        this.storage_path = storage_path;
        this.appDownloadInterface = appDownloadInterface;
        this.fileName = fileName;
        this.download_url = download_url;
    }
    @Override
    public void run() {
        File fileDir = new File(storage_path);
        if(!fileDir.exists()){
            // mkdir creates only the last path level, so the parent of storage_path has to exist
            // already.
            fileDir.mkdir();
        }
        File file = new File(storage_path, fileName);
        if(file.exists()){
            // Deleting first means the output always starts as a new file rather than extending an
            // older download.
            file.delete();
        }
        appDownloadInterface.onStart();
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            URL url = new URL(download_url);
            URLConnection conn = url.openConnection();
            InputStream is = conn.getInputStream();
            // The announced length is the base for every percentage and for shrinking the buffer
            // near the end.
            int size = conn.getContentLength();
            appDownloadInterface.setTotalSize(size);
            double completed = 0;
            double oldCompleted = 0;
            bis = new BufferedInputStream(is);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            byte[] fileBuffer = new byte[BUFFER_SIZE];
            int downloaded = 0;
            int readsize_int = 0;
            long last=System.currentTimeMillis(),current;
            long startTime=System.currentTimeMillis();
            long readsize=0;
            // The loop stops when a read returns no bytes, which marks end of stream, or once
            // abort() has set the flag.
            while (!isFinished && !isAborted) {
                // shrink the buffer so the last read does not go past the announced length
                if(size - downloaded < BUFFER_SIZE && size - downloaded > 0){
                    fileBuffer = new byte[size - downloaded];
                }
                readsize_int = bis.read(fileBuffer);
                if(readsize_int > 0 ){
                    bos.write(fileBuffer, 0, readsize_int);
                    downloaded += readsize_int;
                    // Example: a size of 10000 with 4096 bytes downloaded gives 40.96 percent.
                    completed = ((float)downloaded) * 100 / size;
                    readsize+=readsize_int;
                    bos.flush();
                }else{
                    isFinished = true;
                }
                // Example: after 40.96 is reported, the next report comes only above 43.96. The
                // logged speed is bytes read since the last report divided by milliseconds
                // elapsed.
                if(oldCompleted +  3.0 < completed){
                    current=System.currentTimeMillis();
                    long timegap=current - last;
                    if(timegap>0)
                        Log.d("update speed"," "+readsize/timegap);
                    appDownloadInterface.onProgress((int) completed);
                    oldCompleted = completed;
                    last=current;
                    readsize=0;

                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            isError = true;
            // ERR_URI marks a malformed URL; ERR_NETWORK marks an I/O failure while reading or
            // closing input; ERR_STORAGE marks a failed close of the output file.
            appDownloadInterface.onError(Conment.DOWNLOAD_STATUS_ERR_URI);
        } catch (IOException e) {
            isError = true;
            appDownloadInterface.onError(Conment.DOWNLOAD_STATUS_ERR_NETWORK);
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing input does not keep the
            // output file open. A close failure can raise a second onError after one from the
            // catch blocks.
            if(bis != null){
                try {
                    bis.close();
                } catch (IOException ioe) {
                    Log.d("Download thread", "ioexception", ioe);
                    isError = true;
                    appDownloadInterface.onError(Conment.DOWNLOAD_STATUS_ERR_NETWORK);
                }
            }
            if(bos != null){
                try{
                    bos.close();
                }catch (IOException ioe){
                    isError = true;
                    appDownloadInterface.onError(Conment.DOWNLOAD_STATUS_ERR_STORAGE);
                }
            }
            // An aborted run leaves no partial file behind.
            if(isAborted && file.exists()){
                file.delete();
            }
        }
        // Only isError gates onFinished, so an aborted run with no failure also ends in
        // onFinished.
        if(!isError){
            appDownloadInterface.onFinished();
        }
    }
    public void abort(){
        isAborted = true;
    }
}
