/*
 * Callbacks a download uses to report start, total size, progress, error code and completion.
 */
package cn.jalterex.cloudconnect.download;

public interface AppDownloadInterface {

    void setTotalSize(int total_size);
    void onProgress(int progress);
    void onError(int errcode);
    void onFinished();
    void onStart();
}
