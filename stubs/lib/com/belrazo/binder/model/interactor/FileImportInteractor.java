/*
 * Stand-in for com.belrazo.binder.model.interactor.FileImportInteractor
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import java.util.Map;

public interface FileImportInteractor {
    void createLocationFile(Object p0, String p1, String p2, long p3, long p4, String p5, Map<String,String> p6, Interactor.Callback<BinderFile> p7);
    void createUrlFile(Object p0, String p1, String p2, Interactor.Callback<BinderFile> p3);
    void createVideoFile(Object p0, String p1, String p2, long p3, long p4, String p5, String p6, long p7, Interactor.Callback<BinderFile> p8);
    void createWebFile(Object p0, String p1, String p2, long p3, long p4, Object p5, Interactor.Callback<BinderFile> p6);
    void init(BinderObject p0);
    void uploadResourceFile(Object p0, String p1, String p2, Interactor.Callback<BinderFile> p3);
}
